/*
 * Timer task that loads the normal error text and login error header into the activity's dialog.
 * It shows the dialog at once when the activity is in the foreground, and otherwise sets
 * pendingAlert to 1 for later.
 */
package jp.co.zaldarix.game.activity;

import java.util.TimerTask;

import jp.co.zaldarix.game.strings.DialogStrings;

class StatusReportTask extends TimerTask {
   final StreamingModeActivity activity;

	StatusReportTask(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		String errorText = DialogStrings.getNormalErrorText();
		String errorHeader = DialogStrings.getLoginErrorHeader();
		this.activity.setDialogText(errorHeader, errorText);
		if(StreamingModeActivity.foreground) {
			this.activity.showSessionDialog();
		} else {
			StreamingModeActivity.pendingAlert = 1;
		}
	}
}
