/*
 * Runs on the UI thread when FadeoutThread sees a fade-in request, showing the on-screen gamepad's
 * anchor view again and clearing the thread's faded flag so idle timing restarts.
 */
package jp.co.zaldarix.game.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

class FadeInRunnable implements Runnable {

    final FadeoutThread owner;

    FadeInRunnable(FadeoutThread paramFadeoutThread) {
        owner=paramFadeoutThread;
    }

    public void run() {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        // Zero duration makes the view reappear at once instead of animating.
        animation.setDuration(0L);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        OnScreenGamepad.anchorView.startAnimation(animation);
        owner.faded = false;
    }
}
