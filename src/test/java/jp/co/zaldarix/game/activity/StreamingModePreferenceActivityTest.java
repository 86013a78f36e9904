/*
 * Tests StreamingModePreferenceActivity: summaries built from intent extras, the default state of
 * its checkboxes, and the inquiry link's hand-off to WebViewContainerActivity and back. It also
 * checks how the show-gamepad box changes the layout and enabled state of the vibration and mode
 * boxes, depending on the "gamepadmode" extra. The remaining tests cover the stop and resume
 * broadcasts over the lifecycle and the end-game dialog. Started intents are read from the shadows
 * and not launched, so each screen in the round trip is built by hand from the intent of the
 * screen before.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.zaldarix.game.ff13.R;

@RunWith(RobolectricTestRunner.class)
public class StreamingModePreferenceActivityTest {
    /**
     * Broadcast actions this screen sends. StreamingPauseTest sends the same two strings to the
     * streaming activity.
     */
    private static final String STOP = "jp.co.zaldarix.game.ff13.stopStreamingSession";
    private static final String RESUME = "jp.co.zaldarix.game.ff13.resumeStreamingSession";
    private static final String SHOW = "streaming_gamepad_show_checkbox_key";
    private static final String MODE = "streaming_gamepad_mode_checkbox_key";
    private static final String VIBRATION = "streaming_vibration_checkbox_key";
    private static final String INQUIRY = "streaming_preference_link_inquiry";
    /**
     * Default shared preferences last across activities within a test, so a value committed before
     * an activity is built is the value that activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StreamingSession session;

    @After
    public void tearDown() throws Exception {
        // Only the first test creates a session; the others build the screen from intent().
        if (session != null)
            session.close();
    }

    @Test
    public void settingsFromStreamingMenuOpenInquiryAndReturnToStreaming() throws Exception {
        // The activity connects, so the settings intent comes from the streaming menu handler and
        // not from intent().
        session = new StreamingSession("squareenixffxiii");
        StreamingModeActivity streaming = session.connect();
        streaming.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        StreamingModePreferenceActivity settings = start(shadowOf(streaming).getNextStartedActivity()).get();

        // The userinfo extra "xf0112345678" appears as three groups of four joined by hyphens.
        assertEquals("xf01-1234-5678", settings.findPreference("streaming_preference_user_information").getSummary());
        assertEquals("Ver. 1.0.0", settings.findPreference("streaming_preference_version").getSummary());
        assertTrue(box(settings, SHOW).isChecked());
        assertFalse(box(settings, VIBRATION).isChecked());
        assertTrue(box(settings, MODE).isChecked());
        // The mode box is checked and true is also stored, since getBoolean would return false
        // here if nothing had been written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(MODE, false));

        Preference inquiry = settings.findPreference(INQUIRY);
        // The click listener is called directly, skipping the list row.
        inquiry.getOnPreferenceClickListener().onPreferenceClick(inquiry);
        Intent toWeb = shadowOf(settings).getNextStartedActivity();
        // The hand-off finishes the settings screen. The web intent names settings as the back
        // target and carries the inquiry URL, with the userinfo in its notes parameter.
        assertTrue(settings.isFinishing());
        assertEquals(WebViewContainerActivity.class.getName(), toWeb.getComponent().getClassName());
        assertEquals(StreamingModePreferenceActivity.class, toWeb.getSerializableExtra("intent_key_back_activity"));
        String url = WebViewContainerActivity.INPUT_URL + "ref=singleApp&notes=xf0112345678";
        assertEquals(url, toWeb.getStringExtra("intent_key_open_url"));

        WebViewContainerActivity web = Robolectric.buildActivity(WebViewContainerActivity.class, toWeb).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Back in the web view starts the activity named in its back extra.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals(StreamingModePreferenceActivity.class.getName(), back.getComponent().getClassName());

        StreamingModePreferenceActivity again = start(back).get();
        assertEquals("xf01-1234-5678", again.findPreference("streaming_preference_user_information").getSummary());
        // Back on settings returns to StreamingModeActivity and finishes settings.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StreamingModeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void showGamepadSwapsChildLayoutsAndModeFollowsItOnlyInMode0() {
        StreamingModePreferenceActivity settings = start(intent(0)).get();
        click(settings, SHOW);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SHOW, true));
        assertEquals(R.layout.preference_child_for_no_focus, box(settings, VIBRATION).getLayoutResource());
        assertEquals(R.layout.preference_child_for_no_focus, box(settings, MODE).getLayoutResource());
        assertFalse(box(settings, MODE).isEnabled());
        click(settings, SHOW);
        assertEquals(R.layout.preference_child, box(settings, VIBRATION).getLayoutResource());
        assertEquals(R.layout.preference_child, box(settings, MODE).getLayoutResource());
        assertTrue(box(settings, MODE).isEnabled());

        // commit writes synchronously, so the next activity reads false when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SHOW, false).commit();
        StreamingModePreferenceActivity mode1 = start(intent(1)).get();
        assertEquals(R.layout.preference_child_for_no_focus, box(mode1, VIBRATION).getLayoutResource());
        int modeLayout = box(mode1, MODE).getLayoutResource();
        click(mode1, SHOW);
        assertEquals(R.layout.preference_child, box(mode1, VIBRATION).getLayoutResource());
        assertEquals(modeLayout, box(mode1, MODE).getLayoutResource());
        assertFalse(box(mode1, MODE).isEnabled());
    }

    @Test
    public void lifecycleBroadcastsStopAndResumeExceptOnHandOffs() {
        ActivityController<StreamingModePreferenceActivity> controller = start(intent(0));
        assertEquals(List.of(RESUME), broadcasts());
        controller.pause();
        assertEquals(List.of(STOP), broadcasts());
        controller.resume();
        assertEquals(List.of(RESUME), broadcasts());
        controller.userLeaving();
        assertEquals(List.of(STOP), broadcasts());

        controller.get().findViewById(R.id.title_image_left_button).performClick();
        Intent toStreaming = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StreamingModeActivity.class.getName(), toStreaming.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_NO_USER_ACTION exactly, with no other bits set.
        assertEquals(Intent.FLAG_ACTIVITY_NO_USER_ACTION, toStreaming.getFlags());
        controller.userLeaving().pause();
        assertEquals(List.of(), broadcasts());

        ActivityController<StreamingModePreferenceActivity> other = start(intent(0));
        // Discards the RESUME sent during setup, so only what the hand-off causes is counted.
        broadcasts();
        Preference inquiry = other.get().findPreference(INQUIRY);
        inquiry.getOnPreferenceClickListener().onPreferenceClick(inquiry);
        other.userLeaving().pause();
        assertEquals(List.of(), broadcasts());
    }

    @Test
    public void endGameDialogNoDismissesYesFinishes() {
        StreamingModePreferenceActivity settings = start(intent(0)).get();
        settings.showDialog(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("End game", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());

        // Activity.showDialog keeps one dialog per id, so the same object is shown again and its
        // button can be clicked through the earlier reference.
        settings.showDialog(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
    }

    /**
     * Builds an intent for the settings screen alone, with only the mode and userinfo extras and
     * no streaming connection.
     */
    private Intent intent(int gamepadMode) {
        Intent intent = new Intent(app, StreamingModePreferenceActivity.class);
        intent.putExtra("gamepadmode", gamepadMode);
        intent.putExtra("userinfo", "xf0112345678");
        return intent;
    }

    private static ActivityController<StreamingModePreferenceActivity> start(Intent intent) {
        return Robolectric.buildActivity(StreamingModePreferenceActivity.class, intent).setup();
    }

    private static CheckBoxPreference box(StreamingModePreferenceActivity settings, String key) {
        return (CheckBoxPreference) settings.findPreference(key);
    }

    /**
     * Finds the row whose adapter item is this exact preference and clicks it as a tap would,
     * which toggles the box and runs its listeners. The test fails if the key has no row.
     */
    private static void click(StreamingModePreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row " + key);
    }

    /**
     * Idles first so broadcasts posted to the main looper are sent. It then returns their actions
     * in order and clears them, so each call sees only new broadcasts.
     */
    private List<String> broadcasts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            actions.add(intent.getAction());
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }
}
