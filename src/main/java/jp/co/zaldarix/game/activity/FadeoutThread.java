/*
 * Polls every 100 ms on a background thread to hide the on-screen gamepad after idle time and to
 * show it again on request. While not faded, it compares the current time with
 * OnScreenGamepad.lastInputTime against OnScreenGamepad.fadeOutDelayMs and posts FadeOutRunnable
 * once. A requestFadeIn call from another thread is picked up on the next poll and posted as
 * FadeInRunnable, which clears faded. The loop ends only after halt.
 */
package jp.co.zaldarix.game.activity;

import jp.ralrerio.log.Logger;

class FadeoutThread extends Thread {

    private long lastCheckTime = System.currentTimeMillis();
    private volatile boolean halted = false;
    volatile boolean faded = false;
    private volatile boolean fadeInRequested = false;

    public FadeoutThread() {
        OnScreenGamepad.lastInputTime = System.currentTimeMillis();
    }

    public void halt() {
    	Logger.log("Example Studio UI","Fadeout Halt");
        halted = true;
    }

    public boolean isFadedOut() {
    	Logger.log("Example Studio UI","Fadeout isFadeouted");
        return faded;
    }

    public void requestFadeIn() {
    	Logger.log("Example Studio UI","Fadeout fadein");
        fadeInRequested = true;
    }

    public void run() {
    	Logger.log("Example Studio UI","Fadeout Start");
        while (!halted) {
            if (!faded) {
                lastCheckTime = System.currentTimeMillis();
                if ((lastCheckTime - OnScreenGamepad.lastInputTime) > OnScreenGamepad.fadeOutDelayMs) {
                    // Set here, before the runnable is posted, so the next poll cannot post a
                    // second fade-out; only FadeInRunnable resets it.
                    faded = true;
                    OnScreenGamepad.gameContext.runOnUiThread(new FadeOutRunnable(this));
                }
            }
            if (fadeInRequested) {
                fadeInRequested = false;
                OnScreenGamepad.gameContext.runOnUiThread(new FadeInRunnable(this));
            }
            try {
                sleep(100);
            } catch (InterruptedException ex) {
                Logger.logError(ex);
            }
        }
    	Logger.log("Example Studio UI","Fadeout Exit");
    }
}
