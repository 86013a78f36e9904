/*
 * Runs on the UI thread when FadeoutThread finds the gamepad idle, fading the anchor view to
 * transparent over one second; the thread has already set its faded flag.
 */
package jp.co.zaldarix.game.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

class FadeOutRunnable implements Runnable {

    final FadeoutThread owner;

    FadeOutRunnable(FadeoutThread paramFadeoutThread) {
        owner=paramFadeoutThread;
    }

    public void run() {
        final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000L);
        animation.setInterpolator(new AccelerateInterpolator());
        // Fill-after holds alpha at 0 when the second ends, so the view stays hidden until
        // FadeInRunnable replaces the animation.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        OnScreenGamepad.anchorView.startAnimation(animation);
    }
}
