/*
 * Dialog cancel listener that dismisses the dialog, then stops the game and finishes the streaming
 * activity, in that order.
 */
package jp.co.zaldarix.game.activity;

import android.content.DialogInterface;

class DismissAndFinishCancelListener implements DialogInterface.OnCancelListener {
   final StreamingModeActivity activity;

	DismissAndFinishCancelListener(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		this.activity.stopGame();
		this.activity.finish();
	}
}
