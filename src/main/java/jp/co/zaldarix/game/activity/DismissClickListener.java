/*
 * Dialog click listener that only dismisses the dialog, whatever button was pressed, leaving the
 * preference activity open.
 */
package jp.co.zaldarix.game.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
   final StreamingModePreferenceActivity activity;

   DismissClickListener(StreamingModePreferenceActivity activity) {
      this.activity = activity;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
