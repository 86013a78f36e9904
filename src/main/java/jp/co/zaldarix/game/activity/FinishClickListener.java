/*
 * Dialog click listener that finishes the preference activity for any button, without dismissing
 * the dialog first.
 */
package jp.co.zaldarix.game.activity;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
   final StreamingModePreferenceActivity activity;

	FinishClickListener(StreamingModePreferenceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
