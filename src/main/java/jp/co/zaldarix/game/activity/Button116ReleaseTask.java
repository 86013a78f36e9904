/*
 * Timer task that, once a Timer fires it, sends input code 116 with value 0 through GCGamePad.
 */
package jp.co.zaldarix.game.activity;

import java.util.TimerTask;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

class Button116ReleaseTask extends TimerTask {
   final StreamingModeActivity activity;

	Button116ReleaseTask(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		GCGamePad.sendInput(116, 0);
	}
}
