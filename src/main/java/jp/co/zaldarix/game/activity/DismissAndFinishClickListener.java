/*
 * Dialog click listener that, for any button, dismisses the dialog and then stops the game and
 * finishes the streaming activity.
 */
package jp.co.zaldarix.game.activity;

import android.content.DialogInterface;

class DismissAndFinishClickListener implements DialogInterface.OnClickListener {
   final StreamingModeActivity activity;

	DismissAndFinishClickListener(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.stopGame();
		this.activity.finish();
	}
}
