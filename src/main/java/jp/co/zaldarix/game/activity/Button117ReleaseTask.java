/*
 * Timer task that, once a Timer fires it, sends input code 117 with value 0 through GCGamePad.
 */
package jp.co.zaldarix.game.activity;

import java.util.TimerTask;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

class Button117ReleaseTask extends TimerTask {
   final StreamingModeActivity activity;

	Button117ReleaseTask(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		GCGamePad.sendInput(117, 0);
	}
}
