/*
 * Runs StreamingModeActivity under Robolectric with a named game and presses the on-screen pad
 * with touch events at fixed screen points. It checks what reaches the test game server, which
 * views are shown, and how the pad fades and vibrates. The main looper is idled after each touch,
 * so posted work runs before the next one. Each tap clears the server's lines first, so an
 * expected list holds only what that tap sent. Several tests pause and resume the activity and
 * then check the pad again.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zaldarix.game.ff13.R;

@RunWith(RobolectricTestRunner.class)
public class OnScreenGamepadTest {
    private StreamingSession session;
    private StreamingModeActivity activity;

    @After
    public void tearDown() throws Exception {
        // fadeOutDelayMs is static, so any value a test sets is put back before the next test.
        OnScreenGamepad.fadeOutDelayMs = 5000;
        session.close();
    }

    private static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    /** A session for the game, with its pad built and laid out, waiting for the first touch. */
    private StreamingModeActivity pad(String game) throws Exception {
        session = new StreamingSession(game);
        activity = session.connect();
        StreamingSession.waitFor(() -> activity.needsLayout);
        StreamingSession.idle(300);
        return activity;
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Idling the main looper runs whatever the touch posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps at x, y, waits for the line last and returns the lines received since the tap. */
    private List<String> tap(int x, int y, String last) throws Exception {
        session.server.clearReceivedLines();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The awaited line is also the failure message, so a missing line is named in the report.
        assertNotNull(last, session.server.waitForLine(last, 3000));
        return session.server.getReceivedLines();
    }

    /** Drags 25 px right from x, y and expects exactly these lines. */
    private void drag(int x, int y, String... expected) throws Exception {
        session.server.clearReceivedLines();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 25, y);
        touch(MotionEvent.ACTION_UP, x + 25, y);
        // The wait covers only the count; the equality check then also fails on any extra line
        // that has already arrived.
        StreamingSession.waitFor(() -> session.server.getReceivedLines().size() >= expected.length);
        assertEquals(Arrays.asList(expected), session.server.getReceivedLines());
    }

    /** The menu button: its press switches the set; whatever its lift sends is let through first. */
    private void tapMenu() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 32, 78);
        touch(MotionEvent.ACTION_UP, 32, 78);
        StreamingSession.idle(200);
    }

    private static List<String> mouse(int x, int y) {
        String position = "MOUSE 256 " + x + " 257 " + y;
        // A tap in a mouse area moves the pointer on both touch down and touch up, around the
        // press and release of 258.
        return Arrays.asList(position, "INPUT 258 1", position, "INPUT 258 0");
    }

    private static float endAlpha(View view) {
        Animation animation = view.getAnimation();
        Transformation transformation = new Transformation();
        // An animation that has not started yet has a negative start time, so 0 is used;
        // evaluating at the start and 10 s later gives the alpha it ends on.
        long start = Math.max(animation.getStartTime(), 0);
        animation.getTransformation(start, transformation);
        animation.getTransformation(start + 10000, transformation);
        return transformation.getAlpha();
    }

    @Test
    public void buttonTapReachesGameServer() throws Exception {
        pad("squareenixffxiii");
        View button = activity.findViewById(R.id.gamepad_1_button);
        touch(MotionEvent.ACTION_DOWN, 204, 398);
        // The press is sent on touch down alone, and the button stays disabled while it is held.
        assertNotNull(session.server.waitForLine("INPUT 3 1", 3000));
        assertFalse(button.isEnabled());
        touch(MotionEvent.ACTION_UP, 204, 398);
        assertNotNull(session.server.waitForLine("INPUT 3 0", 3000));
        assertTrue(button.isEnabled());

        assertEquals(Arrays.asList("INPUT 7 1", "INPUT 7 0"), tap(32, 78, "INPUT 7 0"));
    }

    @Test
    public void indexZeroUsesTheAltSet() throws Exception {
        pad("squareenixfinalfantasyvii");
        // For this game, input 7 sits at 88,78, and 275,274 lies in a mouse area.
        assertEquals(Arrays.asList("INPUT 7 1", "INPUT 7 0"), tap(88, 78, "INPUT 7 0"));
        assertEquals(mouse(275, 274), tap(275, 274, "INPUT 258 0"));
    }

    @Test
    public void indexThreeUsesTheSubSet() throws Exception {
        pad("squareenixseasonofmystery");
        assertEquals(Arrays.asList("INPUT 1 1", "INPUT 1 0"), tap(248, 442, "INPUT 1 0"));
        // This game puts input 1 at 248,442 and a mouse area at 68,350.
        assertEquals(mouse(68, 350), tap(68, 350, "INPUT 258 0"));
    }

    @Test
    public void indexOneWithoutItsOwnLayoutUsesTheFullSetAlsoAfterResume() throws Exception {
        pad("squareenixff8");
        assertEquals(Arrays.asList("INPUT 19 1", "INPUT 19 0"), tap(160, 442, "INPUT 19 0"));
        assertEquals(Arrays.asList("INPUT 9 1", "INPUT 9 0"), tap(160, 406, "INPUT 9 0"));
        // Pause and resume send INPUT 117 0, which is awaited so it is not counted in the next
        // tap; the same point must still send 19.
        session.controller.pause().resume();
        assertNotNull(session.server.waitForLine("INPUT 117 0", 3000));
        StreamingSession.idle(50);
        assertEquals(Arrays.asList("INPUT 19 1", "INPUT 19 0"), tap(160, 442, "INPUT 19 0"));
    }

    @Test
    public void indexSixUsesTheMenuSetAndItsMenuButtonSwitchesToTheSideSet() throws Exception {
        pad("squareenixmurderedsoulsuspect");
        View main = activity.findViewById(R.id.gamepad_layout);
        View side = activity.findViewById(R.id.gamepad_layout_sub);
        assertEquals(View.INVISIBLE, side.getVisibility());
        assertEquals(Arrays.asList("INPUT 8 1", "INPUT 8 0"), tap(288, 78, "INPUT 8 0"));
        View latch = activity.findViewById(R.id.gamepad_r_button);
        // The first tap on the latch sends only the press and leaves the button disabled; the
        // second sends the press and the release and enables it again.
        assertEquals(Arrays.asList("INPUT 1879113734 1"), tap(288, 114, "INPUT 1879113734 1"));
        assertFalse(latch.isEnabled());
        assertEquals(Arrays.asList("INPUT 1879113734 1", "INPUT 1879113734 0"), tap(288, 114, "INPUT 1879113734 0"));
        assertTrue(latch.isEnabled());

        // Sticks float: values are measured from where the finger came down, not the area centre.
        drag(58, 274, "INPUT 7 1", "INPUT 128 65535", "INPUT 129 0", "INPUT 7 0", "INPUT 128 0", "INPUT 129 0");
        // Each 25 px drag gives 65535 on x and 0 on y. The first drag also presses and lifts input
        // 7, and both the right-hand point and the lower-left point drive inputs 130 and 131.
        drag(242, 274, "INPUT 130 65535", "INPUT 131 0", "INPUT 130 0", "INPUT 131 0");
        drag(48, 412, "INPUT 130 65535", "INPUT 131 0", "INPUT 130 0", "INPUT 131 0");

        tapMenu();
        assertEquals(View.INVISIBLE, main.getVisibility());
        assertEquals(View.VISIBLE, side.getVisibility());
        assertEquals(Arrays.asList("INPUT 7 1", "INPUT 7 0"), tap(88, 78, "INPUT 7 0"));
        // In the side set, 68,350 sends 0 on press and -1 on release of input 10000.
        assertEquals(Arrays.asList("INPUT 10000 0", "INPUT 10000 -1"), tap(68, 350, "INPUT 10000 -1"));
        tapMenu();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.INVISIBLE, side.getVisibility());

        session.controller.pause().resume();
        assertNotNull(session.server.waitForLine("INPUT 117 0", 3000));
        StreamingSession.idle(50);
        // After resume the side set is hidden again, and the main set's input 8 answers at its old
        // point.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gamepad_layout_sub).getVisibility());
        assertEquals(Arrays.asList("INPUT 8 1", "INPUT 8 0"), tap(288, 78, "INPUT 8 0"));
    }

    @Test
    public void padFadesOutWhenIdleAndTheNextTouchOnlyFadesItIn() throws Exception {
        setting("streaming_gamepad_fadeout_checkbox_key", true);
        pad("squareenixffxiii");
        // A 300 ms delay lets the fade start within the wait below.
        OnScreenGamepad.fadeOutDelayMs = 300;
        StreamingSession.waitFor(() -> OnScreenGamepad.anchorView.getAnimation() != null);
        assertEquals(0f, endAlpha(OnScreenGamepad.anchorView), 0f);

        // Set back to 5000 so the pad does not fade again while the fade-in is being checked.
        OnScreenGamepad.fadeOutDelayMs = 5000;
        session.server.clearReceivedLines();
        long now = SystemClock.uptimeMillis();
        // Dispatched without idling the looper between press and lift, unlike touch.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 204, 398, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 204, 398, 0));
        StreamingSession.waitFor(() -> endAlpha(OnScreenGamepad.anchorView) == 1f);
        StreamingSession.idle(100);
        // A touch on a faded pad only brings it back, so not even the button at 204,398 sends
        // anything.
        assertEquals(new ArrayList<String>(), session.server.getReceivedLines());
    }

    @Test
    public void settingsTapVibratesOnlyWhenVibrationIsOn() throws Exception {
        pad("squareenixffxiii");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        activity.findViewById(R.id.settings).performClick();
        // With the vibration setting off, the click vibrates for 0 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        setting("streaming_vibration_checkbox_key", true);
        // Pause and resume come before the second click so the activity sees the new setting; that
        // click then vibrates for 30 ms.
        session.controller.pause().resume();
        activity.findViewById(R.id.settings).performClick();
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void configBeforeTheFirstResumeBuildsOnePadAndMenuThatHonourTheShowSetting() throws Exception {
        // The pad is set to hidden before the activity is created.
        setting("streaming_gamepad_show_checkbox_key", false);
        session = new StreamingSession(null);
        // Built by hand so the config can arrive after create but before resume; the intent is
        // given a time 5 s ahead.
        session.controller = Robolectric.buildActivity(StreamingModeActivity.class,
                session.intent(System.currentTimeMillis() + 5000));
        activity = session.activity = session.controller.get();
        session.controller.create().start().postCreate(null);
        assertTrue(session.server.waitForClient(5000));
        // Sends the game name to the activity as its config before any resume.
        session.server.sendPacket("rPUTCONFIG:squareenixmurderedsoulsuspect:");
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the config has set currentGameName.
        while (StreamingModeActivity.currentGameName == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
        session.controller.resume().visible();
        StreamingSession.idle(100);

        int pads = 0;
        int menus = 0;
        // Counts the pad and menu layouts directly under rootView: there must be one of each, with
        // the pad hidden as the setting asks.
        for (int i = 0; i < StreamingModeActivity.rootView.getChildCount(); i++) {
            View child = StreamingModeActivity.rootView.getChildAt(i);
            if (child.getId() == R.id.gamepad_layout) {
                pads++;
                assertEquals(View.INVISIBLE, child.getVisibility());
            }
            if (child.getId() == R.id.gamepad_layout_sub)
                menus++;
        }
        assertEquals(1, pads);
        assertEquals(1, menus);
    }
}
