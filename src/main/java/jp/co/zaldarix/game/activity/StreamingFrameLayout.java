/*
 * FrameLayout holding the owning streaming activity, whose onLayout only delegates to FrameLayout,
 * so children are placed exactly as in a plain FrameLayout.
 */
package jp.co.zaldarix.game.activity;

import android.content.Context;
import android.widget.FrameLayout;

class StreamingFrameLayout extends FrameLayout {
   final StreamingModeActivity activity;

   public StreamingFrameLayout(StreamingModeActivity activity, Context context) {
      super(context);
      this.activity = activity;
   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }
}
