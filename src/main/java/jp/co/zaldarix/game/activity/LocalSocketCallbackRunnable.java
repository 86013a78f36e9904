/*
 * Runnable posted to the UI thread when LocalSocketServerThread ends; it logs, then calls
 * onLocalSocketStop on that thread's activity.
 */
package jp.co.zaldarix.game.activity;

import jp.ralrerio.log.Logger;

class LocalSocketCallbackRunnable implements Runnable {
   final LocalSocketServerThread thread;

	LocalSocketCallbackRunnable(LocalSocketServerThread thread) {
		this.thread = thread;
	}

	public void run() {
		Logger.logTagged("streaming", "LocalSocket callback");
		this.thread.activity.onLocalSocketStop();
	}
}
