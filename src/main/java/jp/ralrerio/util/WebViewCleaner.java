package jp.ralrerio.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Takes a WebView out of its layout and destroys it, so a finished activity leaves none running.
 */
public class WebViewCleaner
{
    public static void clean(Activity activity, ViewGroup layout, WebView webView)
    {
        if (webView == null)
            return;
        if (layout != null)
            layout.removeView(webView);
        webView.destroy();
    }
}
