/*
 * Drives WebViewContainerActivity through Robolectric to pin down its error dialogs, back
 * navigation, cleanup and stop-streaming broadcast. Each case launches the activity through start,
 * which puts the URL and the back-activity class into the intent extras. The tests fake
 * connectivity by changing the active network info on the shadow ConnectivityManager. They call
 * the WebViewClient callbacks directly, then idle the main looper so posted work runs before
 * checking dialogs, started intents or broadcasts. stopBroadcasts counts the stop action and then
 * clears the recorded broadcasts, so each count covers only what happened since the last call.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.browser.BrowserPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewContainerActivityTest {
    /**
     * Broadcast action counted by stopBroadcasts to detect that streaming was told to stop.
     */
    private static final String STOP = "jp.co.zaldarix.game.ff13.stopStreamingSession";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);

    @Test
    public void offlineShowsNetworkErrorWhoseOkReturnsToBackActivity() {
        // A null active network counts as offline, so the page must not load at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewContainerActivity web = start(WebViewContainerActivity.URL_FAQ, BrowserPreferenceActivity.class).get();
        WebView webView = web.findViewById(R.id.web_view);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(dialog).getTitle().toString());
        // The positive button is the one whose click is expected to start the back activity and
        // finish this one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BrowserPreferenceActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void loadErrorsShowGenericDialogOnceAndOfflineLinkShowsNetworkError() {
        WebViewContainerActivity web = start(WebViewContainerActivity.URL_FAQ, BrowserPreferenceActivity.class).get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(WebViewContainerActivity.URL_FAQ, shadowOf(webView).getLastLoadedUrl());
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. It is reported twice, and only one
        // dialog may result.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "lookup", WebViewContainerActivity.URL_FAQ);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "lookup", WebViewContainerActivity.URL_FAQ);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Page error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A fresh activity is started while the network is still up, so its page loads normally.
        // The network is cut only afterwards.
        web = start(WebViewContainerActivity.URL_FAQ, BrowserPreferenceActivity.class).get();
        webView = web.findViewById(R.id.web_view);
        // The network info is present but DISCONNECTED, so the activity has to check the
        // connection state, not just whether info exists.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The link is not taken over (false is returned), but the network error dialog is still
        // shown.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WebViewContainerActivity.INPUT_URL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backGoesThroughHistoryThenToBackActivityAndDestroyCleansWebView() {
        ActivityController<WebViewContainerActivity> controller = start(WebViewContainerActivity.URL_FAQ, StreamingModePreferenceActivity.class);
        WebViewContainerActivity web = controller.get();
        WebView webView = web.findViewById(R.id.web_view);
        ShadowWebView shadowWebView = shadowOf(webView);
        // Two history entries let the WebView go back once.
        shadowWebView.pushEntryToHistory(WebViewContainerActivity.URL_FAQ);
        shadowWebView.pushEntryToHistory(WebViewContainerActivity.INPUT_URL);

        // With history to go back through, the title bar button steps back in the page and leaves
        // the activity open.
        web.findViewById(R.id.title_bar_left_button).performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // After the single goBack the history is used up, so the back key does not call goBack
        // again. It starts the back activity and finishes instead.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertEquals(StreamingModePreferenceActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());

        // Destroying the activity must detach the WebView from its parent and destroy it.
        controller.pause().stop().destroy();
        assertNull(webView.getParent());
        assertTrue(shadowWebView.wasDestroyCalled());
    }

    @Test
    public void leavingTheAppStopsStreamingOnlyFromSettingsPagesNotOnReturn() {
        // An INPUT_URL page opened from StreamingModePreferenceActivity sends one stop broadcast
        // when the user leaves the app.
        ActivityController<WebViewContainerActivity> fromSettings = start(WebViewContainerActivity.INPUT_URL, StreamingModePreferenceActivity.class);
        fromSettings.userLeaving();
        assertEquals(1, stopBroadcasts());
        // Once back has been pressed, which starts the back activity, leaving again must send no
        // broadcast.
        fromSettings.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fromSettings.userLeaving();
        assertEquals(0, stopBroadcasts());

        // An FAQ page opened from BrowserPreferenceActivity sends no stop broadcast on leaving.
        start(WebViewContainerActivity.URL_FAQ, BrowserPreferenceActivity.class).userLeaving();
        assertEquals(0, stopBroadcasts());

        // With no back activity in the extras, setup fails with a RuntimeException while the
        // activity is being created.
        assertThrows(RuntimeException.class, () -> start(WebViewContainerActivity.URL_FAQ, null));
    }

    /**
     * Builds the launch intent from the two extra keys the activity reads. It runs setup through
     * resume, then idles so the first load and any dialog are done before returning. A null back
     * class leaves that extra out.
     */
    private ActivityController<WebViewContainerActivity> start(String url, Class<?> back) {
        Intent intent = new Intent(app, WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", url);
        if (back != null)
            intent.putExtra("intent_key_back_activity", back);
        ActivityController<WebViewContainerActivity> controller = Robolectric.buildActivity(WebViewContainerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Idles first so any pending broadcasts are recorded, counts those with the STOP action, and
     * then clears the list.
     */
    private int stopBroadcasts() {
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (STOP.equals(intent.getAction()))
                count++;
        shadowOf(app).clearBroadcastIntents();
        return count;
    }
}
