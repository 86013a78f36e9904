/*
 * Timer task that sets the current activity's needsLayout flag; GamepadMessageHandler schedules it
 * 100 ms after building a gamepad layout.
 */
package jp.co.zaldarix.game.activity;

import java.util.TimerTask;

class PauseButtonReleaseTask extends TimerTask {
   final GamepadMessageHandler handler;

	PauseButtonReleaseTask(GamepadMessageHandler handler) {
		this.handler = handler;
	}

	public void run() {
		StreamingModeActivity.current.needsLayout = true;
	}
}
