/*
 * Opens WebViewContainerActivity on the FAQ page and calls its PageTitleWebViewClient's
 * onPageFinished directly, checking the title bar. Known URLs get fixed labels, other URLs take
 * the WebView's page title, and a WebView without a title falls back to the app title.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.browser.BrowserPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class PageTitleWebViewClientTest {
    @Test
    public void titleFromTableElsePageTitleElseAppTitle() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_open_url", WebViewContainerActivity.URL_FAQ);
        // The activity reads the URL to open and the activity class that back returns to.
        intent.putExtra("intent_key_back_activity", BrowserPreferenceActivity.class);
        WebViewContainerActivity web = Robolectric.buildActivity(WebViewContainerActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        PageTitleWebViewClient client = (PageTitleWebViewClient) shadowOf(webView).getWebViewClient();
        TextView title = web.findViewById(R.id.title_bar_label_text);
        assertEquals("Loading...", title.getText().toString());

        // A URL built from INPUT_URL plus a query string still gets the contact title.
        client.onPageFinished(webView, WebViewContainerActivity.INPUT_URL + "ref=singleApp&notes=xf0112345678");
        assertEquals("Contact us", title.getText().toString());
        client.onPageFinished(webView, WebViewContainerActivity.URL_FAQ);
        assertEquals("FAQ", title.getText().toString());

        // loadUrl gives this WebView a title through getTitle, which the client copies for a URL
        // it has no label for.
        webView.loadUrl("https://news.example/today");
        client.onPageFinished(webView, "https://news.example/today");
        assertEquals(webView.getTitle(), title.getText().toString());

        // A new WebView has loaded nothing, so the expected result is the "Game Streaming"
        // fallback.
        client.onPageFinished(new WebView(web), "https://news.example/today");
        assertEquals("Game Streaming", title.getText().toString());
    }
}
