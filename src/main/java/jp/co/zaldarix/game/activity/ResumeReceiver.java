/*
 * Broadcast receiver that logs and then calls the activity's onResume directly on every broadcast,
 * so resume work runs outside the framework's own lifecycle callbacks.
 */
package jp.co.zaldarix.game.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ralrerio.log.Logger;

class ResumeReceiver extends BroadcastReceiver {
   final StreamingModeActivity activity;

   ResumeReceiver(StreamingModeActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      Logger.log("ResumeSessionBroadcastReceiver#onReceive(Streaming)");
      this.activity.onResume();
   }
}
