/*
 * Consumes every long press on the web view by returning true, so the view's own long-press
 * handling does not run.
 */
package jp.co.zaldarix.game.activity;

import android.view.View;

class LongClickConsumer implements View.OnLongClickListener {

    final WebViewContainerActivity owner;

    LongClickConsumer(WebViewContainerActivity paramWebViewContainerActivity) {
        owner=paramWebViewContainerActivity;
    }

    public boolean onLongClick(View paramView) {
        return true;
    }
}
