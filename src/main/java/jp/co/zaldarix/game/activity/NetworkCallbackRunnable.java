/*
 * Runnable posted to the UI thread when NetworkDisconnectThread ends; it logs, then calls
 * onNativeThreadStop on that thread's activity.
 */
package jp.co.zaldarix.game.activity;

import jp.ralrerio.log.Logger;

class NetworkCallbackRunnable implements Runnable {
   final NetworkDisconnectThread thread;

	NetworkCallbackRunnable(NetworkDisconnectThread thread) {
		this.thread = thread;
	}

	public void run() {
		Logger.logTagged("streaming", "StreamingModeNativeThread callback");
		this.thread.activity.onNativeThreadStop();
	}
}
