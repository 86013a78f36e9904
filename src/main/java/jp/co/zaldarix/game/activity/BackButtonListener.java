/*
 * Forwards clicks on the title bar's back button to navigateBack, which steps back through web
 * history before leaving.
 */
package jp.co.zaldarix.game.activity;

import android.view.View;

class BackButtonListener implements View.OnClickListener {

    final WebViewContainerActivity owner;

    BackButtonListener(WebViewContainerActivity paramWebViewContainerActivity) {
        owner=paramWebViewContainerActivity;
    }

    public void onClick(View paramView) {
        owner.navigateBack();
    }
}
