/*
 * Sends every close of the load-error dialog back to the owning web view screen, whichever
 * callback fires, ignoring the tag, arguments and pressed button, so closing always leaves that
 * screen.
 */
package jp.co.zaldarix.game.activity;

import android.os.Bundle;

import jp.ralrerio.app.DialogResultListener;

class DialogCloseListener implements DialogResultListener {

    final WebViewContainerActivity owner;

    DialogCloseListener(WebViewContainerActivity paramWebViewContainerActivity) {
        owner=paramWebViewContainerActivity;
    }

    public void onDialogClosed(String tag, Bundle arguments) {
        owner.returnToBackActivity();
    }

    public void onDialogClosed(String tag, Bundle arguments, int which, boolean positive) {
        owner.returnToBackActivity();
    }
}
