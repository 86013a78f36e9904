/*
 * Follows the settings screen, BrowserPreferenceActivity, from the start screen to the web pages
 * and back. Each hop is taken by handing the intent recorded on one activity's shadow to
 * Robolectric.buildActivity for the next. The tests check the summaries the screen builds from the
 * "userinfo" extra, the URL and back-activity extras each row puts on its WebViewContainerActivity
 * intent, and that back or the title button returns to pairingActivity and finishes the settings
 * screen. clickRow calls a row's click listener directly and returns the intent it started.
 */
package jp.ralrerio.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zaldarix.game.activity.WebViewContainerActivity;
import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.pairing.pairingActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserPreferenceActivityTest {
    @Test
    public void settingsFromStartScreenOpenFaqAndReturnToStart() {
        pairingActivity start = Robolectric.buildActivity(pairingActivity.class).setup().get();
        start.findViewById(R.id.settings_button).performClick();
        Intent toSettings = shadowOf(start).getNextStartedActivity();
        // The start screen passes an id under "userinfo". The settings screen shows it in the user
        // information summary.
        String id = toSettings.getStringExtra("userinfo");
        BrowserPreferenceActivity settings = Robolectric.buildActivity(BrowserPreferenceActivity.class, toSettings).setup().get();
        // The id is split as 4 + 4 + 4 characters joined by "-" and "--". For example,
        // "xf0112345678" becomes "xf01-1234--5678".
        assertEquals(id.substring(0, 4) + "-" + id.substring(4, 8) + "--" + id.substring(8, 12),
                settings.findPreference("streaming_preference_user_information").getSummary());
        assertEquals("Ver. 1.0.0", settings.findPreference("streaming_preference_version").getSummary());
        // The campaign row, with its key spelled as it is, must not be on this screen.
        assertNull(settings.findPreference("browser_preference_campain"));

        Intent toWeb = clickRow(settings, "streaming_preference_faq");
        assertEquals(WebViewContainerActivity.class.getName(), toWeb.getComponent().getClassName());
        assertEquals(WebViewContainerActivity.URL_FAQ, toWeb.getStringExtra("intent_key_open_url"));
        // The back target is carried as a Class in a serializable extra, which
        // WebViewContainerActivity later starts again.
        assertEquals(BrowserPreferenceActivity.class, toWeb.getSerializableExtra("intent_key_back_activity"));
        // Opening a page finishes the settings screen, so returning to it means building a new one
        // from the back intent.
        assertTrue(settings.isFinishing());

        WebViewContainerActivity web = Robolectric.buildActivity(WebViewContainerActivity.class, toWeb).setup().get();
        assertEquals(WebViewContainerActivity.URL_FAQ, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.title_bar_left_button).performClick();
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals(BrowserPreferenceActivity.class.getName(), back.getComponent().getClassName());

        BrowserPreferenceActivity again = Robolectric.buildActivity(BrowserPreferenceActivity.class, back).setup().get();
        // The back key on the settings screen goes to the start screen rather than to the web
        // page.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(pairingActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void inquiryAddsUserQueryAndTitleButtonReturnsToStart() {
        Intent intent = new Intent();
        intent.putExtra("userinfo", "xf0112345678");
        BrowserPreferenceActivity settings = Robolectric.buildActivity(BrowserPreferenceActivity.class, intent).setup().get();
        assertEquals("xf01-1234--5678", settings.findPreference("streaming_preference_user_information").getSummary());
        Intent toWeb = clickRow(settings, "streaming_preference_link_inquiry");
        // The inquiry URL is INPUT_URL with the query appended as written, including the raw user
        // id as notes.
        assertEquals(WebViewContainerActivity.INPUT_URL + "ref=singleApp&notes=xf0112345678&title=SquareEnixFFXIII",
                toWeb.getStringExtra("intent_key_open_url"));
        assertEquals(BrowserPreferenceActivity.class, toWeb.getSerializableExtra("intent_key_back_activity"));

        BrowserPreferenceActivity other = Robolectric.buildActivity(BrowserPreferenceActivity.class, intent).setup().get();
        // The title image's left button returns to the start screen in the same way the back key
        // does.
        other.findViewById(R.id.title_image_left_button).performClick();
        assertEquals(pairingActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    /**
     * Calls the row's listener directly instead of simulating a tap. It requires the listener to
     * return true, and returns the intent that the click started.
     */
    private static Intent clickRow(BrowserPreferenceActivity settings, String key) {
        Preference row = settings.findPreference(key);
        assertTrue(row.getOnPreferenceClickListener().onPreferenceClick(row));
        return shadowOf(settings).getNextStartedActivity();
    }
}
