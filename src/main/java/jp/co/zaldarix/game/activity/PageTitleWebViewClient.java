/*
 * Drives the web view screen's title and error handling. When a page finishes it sets the title
 * from PageTitleLoader, then from the page itself, then from the app title. Load errors and
 * navigation while offline are passed to the owner's showLoadError.
 */
package jp.co.zaldarix.game.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.util.ConnectionChecker;
import jp.ralrerio.log.Logger;

public class PageTitleWebViewClient extends WebViewClient {

    final WebViewContainerActivity owner;

    public PageTitleWebViewClient(WebViewContainerActivity paramWebViewContainerActivity) {
        owner=paramWebViewContainerActivity;
    }

    private void setPageTitle(String title) {
        TextView titleView=owner.titleView;
          // Resetting first means a null or empty title leaves the app title instead of the
          // previous page's title.
          titleView.setText(R.string.app_title);

        if ((title != null) && (!title.isEmpty())) {
            titleView.setText(title);
        }
    }

    public void onPageFinished(WebView paramWebView, String url) {
        // URLからタイトル名を取得できなければ ページのタイトル名へフォールバック
        String pageTitle=PageTitleLoader.lookupTitle(url);

        if (pageTitle == null) {
            pageTitle = paramWebView.getTitle();
            Logger.log("pageTitle:" + pageTitle);
        } else {
            Logger.log("pageTitle(by tsv):" + pageTitle);
        }
        setPageTitle(pageTitle);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Type 0 selects the general error dialog; any error code gets the same dialog.
        owner.showLoadError(0);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isOverride=true;
        // Offline, the network error dialog is shown and false is returned. Online, the decision
        // is left to the default WebViewClient behaviour.
        if (ConnectionChecker.isOffline()) {
            owner.showLoadError(1);
            isOverride=false;
        } else {
            url.toLowerCase(Locale.ENGLISH);
            isOverride=super.shouldOverrideUrlLoading(view, url);
        }
        return isOverride;
    }
}
