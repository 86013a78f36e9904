/*
 * Drives OnScreenGamepad.onTouchEvent with built multi-pointer MotionEvents on the pad layout that
 * the activity measures when it gains focus. Each test checks the messages the pad would send and
 * which pad views it disables. A Handler whose sendMessageAtTime is overridden logs each message
 * as its what code followed by its "sendValue" int array, and delivers none. The tests cover the
 * d-pad, sticks, buttons, two fingers, a game-specific set with a latched button, a resized area
 * and a cancelled gesture.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zaldarix.game.ff13.R;
import jp.co.zaldarix.game.gcdongle.GameSurfaceView;

/**
 * Touches on the start-up (default) pad of the real layout, measured by the activity; the
 * handler messages are recorded instead of sent. Rejected extras keep the pad on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnScreenGamepadTouchTest {
    private StreamingSession session;
    private StreamingModeActivity activity;
    /**
     * Log of captured messages in send order, for example "1[0, 1]". expect empties it, so each
     * check sees only what followed the previous check.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Handler's send and post variants all end in sendMessageAtTime, so this one override catches
     * every message. Returning true reports success without queuing anything.
     */
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message message, long uptimeMillis) {
            sent.add(message.what + Arrays.toString(message.getData().getIntArray("sendValue")));
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server is given no game name. The activity is started without connect, so the test
        // does not wait for a client.
        session = new StreamingSession(null);
        activity = session.start(session.intent(0));
        // Setting needsLayout and then giving the activity focus makes it measure the pad now.
        // Every coordinate in the tests below depends on that layout.
        activity.needsLayout = true;
        activity.onWindowFocusChanged(true);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    /**
     * Makes one pointer for each (x, y) pair, with ids 0, 1, … in argument order, so touch(DOWN,
     * 204, 398, 68, 350) gives pointer 0 at (204, 398) and pointer 1 at (68, 350). A stray odd
     * value is dropped by the integer division.
     */
    private void touch(int action, int... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments after the coords are metaState, buttonState, x and y precision of 1, then
        // deviceId, edgeFlags, source and flags, all 0. The trailing true is onTouchEvent's flag;
        // one test passes false instead.
        OnScreenGamepad.onTouchEvent(recorder, MotionEvent.obtain(0, 0, action, n, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0), true);
    }

    private void expect(String... messages) {
        assertEquals(Arrays.asList(messages), sent);
        sent.clear();
    }

    @Test
    public void dpadSectorsDeadZoneAndSlides() {
        touch(MotionEvent.ACTION_DOWN, 68, 350);
        assertFalse(activity.findViewById(R.id.gamepad_dpad_up).isEnabled());
        touch(MotionEvent.ACTION_MOVE, 120, 402);
        assertTrue(activity.findViewById(R.id.gamepad_dpad_up).isEnabled());
        assertFalse(activity.findViewById(R.id.gamepad_dpad_right).isEnabled());
        touch(MotionEvent.ACTION_MOVE, 110, 390);
        touch(MotionEvent.ACTION_MOVE, 70, 404);
        touch(MotionEvent.ACTION_MOVE, 68, 454);
        touch(MotionEvent.ACTION_UP, 68, 454);
        expect("1[0, 1]", "1[9000, 1]", "1[-1, 0]", "1[18000, 1]", "1[-1, 0]");

        // Single taps: left of centre gives 27000, the upper-right point gives 0 and the
        // lower-right point gives 9000. A press on the centre itself sends -1 with 1, and each
        // release sends -1 with 0.
        touch(MotionEvent.ACTION_DOWN, 16, 402);
        touch(MotionEvent.ACTION_UP, 16, 402);
        touch(MotionEvent.ACTION_DOWN, 98, 372);
        touch(MotionEvent.ACTION_UP, 98, 372);
        touch(MotionEvent.ACTION_DOWN, 98, 432);
        touch(MotionEvent.ACTION_UP, 98, 432);
        touch(MotionEvent.ACTION_DOWN, 68, 402);
        touch(MotionEvent.ACTION_UP, 68, 402);
        expect("1[27000, 1]", "1[-1, 0]", "1[0, 1]", "1[-1, 0]", "1[9000, 1]", "1[-1, 0]",
                "1[-1, 1]", "1[-1, 0]");

        // (12, 346) hits no control, so it is reported as message 3 with the raw point and 1.
        touch(MotionEvent.ACTION_DOWN, 12, 346);
        expect("3[12, 346, 1]");
    }

    @Test
    public void stickDragScalesFromCentreAndClampsToItsBox() {
        touch(MotionEvent.ACTION_DOWN, 68, 274);
        touch(MotionEvent.ACTION_MOVE, 93, 274);
        assertFalse(activity.findViewById(R.id.gamepad_l_area_right).isEnabled());
        touch(MotionEvent.ACTION_MOVE, 300, 200);
        touch(MotionEvent.ACTION_UP, 300, 200);
        expect("5[65535, 0]", "5[131070, -131070]", "2[7, 0]", "5[0, 0]");

        touch(MotionEvent.ACTION_DOWN, 252, 287);
        touch(MotionEvent.ACTION_UP, 252, 287);
        expect("6[0, 34078]", "6[0, 0]");
    }

    @Test
    public void buttonsTwoFingersAndTouchesOutsideControls() {
        touch(MotionEvent.ACTION_DOWN, 204, 398);
        // ACTION_POINTER_DOWN with index 1 in the pointer-index bits marks pointer 1 as the new
        // finger, while pointer 0 stays where it was.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 204, 398, 68, 350);
        touch(MotionEvent.ACTION_MOVE, 248, 354, 68, 350);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 248, 354, 68, 350);
        touch(MotionEvent.ACTION_UP, 248, 354);
        expect("2[3, 1]", "1[0, 1]", "2[3, 0]", "2[4, 1]", "1[-1, 0]", "2[4, 0]");

        touch(MotionEvent.ACTION_DOWN, 88, 78);
        touch(MotionEvent.ACTION_UP, 88, 78);
        // A drag that starts off every control reports message 3 on the down, 4 on each move and 3
        // with 0 on the up.
        touch(MotionEvent.ACTION_DOWN, 160, 263);
        touch(MotionEvent.ACTION_MOVE, 170, 270);
        touch(MotionEvent.ACTION_UP, 170, 270);
        expect("2[10, 1]", "2[10, 0]", "3[160, 263, 1]", "4[170, 270]", "3[170, 270, 0]");

        // With the flag false, the same point that pressed button 3 above is reported as a plain
        // touch (message 3).
        OnScreenGamepad.onTouchEvent(recorder, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 204, 398, 0), false);
        expect("3[204, 398, 1]");
    }

    @Test
    public void menuPressReleasesTheLatchedButtonAndAHeldStickOfTheMenuSet() {
        // The static dongleView and game name are set, then a pause and resume cycle makes the
        // activity rebuild the pad. Idling the looper and refocusing re-measures it.
        StreamingModeActivity.dongleView = new GameSurfaceView(activity);
        StreamingModeActivity.currentGameName = "squareenixmurderedsoulsuspect";
        session.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onWindowFocusChanged(true);
        // The press at (288, 114) is logged on the down but not released on the up, so it stays
        // latched, and r_button stays disabled.
        touch(MotionEvent.ACTION_DOWN, 288, 114);
        touch(MotionEvent.ACTION_UP, 288, 114);
        expect("2[1879113734, 1]");
        assertFalse(activity.findViewById(R.id.gamepad_r_button).isEnabled());

        touch(MotionEvent.ACTION_DOWN, 242, 274);
        touch(MotionEvent.ACTION_MOVE, 267, 274);
        // A second finger at (32, 78) sends 7 with 1. It then recentres the held second stick and
        // releases the latched button, which re-enables r_button.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 267, 274, 32, 78);
        expect("6[65535, 0]", "7[2147483647, 1]", "6[0, 0]", "2[1879113734, 0]");
        assertTrue(activity.findViewById(R.id.gamepad_r_button).isEnabled());

        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 267, 274, 32, 78);
        touch(MotionEvent.ACTION_UP, 267, 274);
        // Drops the messages from lifting both fingers, which this test does not check.
        sent.clear();
        touch(MotionEvent.ACTION_DOWN, 288, 114);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 288, 114, 32, 78);
        expect("2[1879113734, 1]", "7[2147483647, 1]", "2[1879113734, 0]");
        assertTrue(activity.findViewById(R.id.gamepad_r_button).isEnabled());
    }

    @Test
    public void thirdStickAreaIsMeasuredWithItsOwnSize() {
        StreamingModeActivity.dongleView = new GameSurfaceView(activity);
        StreamingModeActivity.currentGameName = "squareenixmurderedsoulsuspect";
        session.controller.pause().resume();
        View third = activity.findViewById(R.id.gamepad_r2_area_bg);
        third.getLayoutParams().width = 50;
        third.getLayoutParams().height = 50;
        third.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onWindowFocusChanged(true);
        int[] at = new int[2];
        third.getLocationOnScreen(at);
        touch(MotionEvent.ACTION_DOWN, at[0] + 70, at[1] + 25);
        expect("3[" + (at[0] + 70) + ", " + (at[1] + 25) + ", 1]");
    }

    @Test
    public void cancelledGestureReleasesWhatItHolds() {
        touch(MotionEvent.ACTION_DOWN, 204, 398);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 204, 398, 68, 350);
        touch(MotionEvent.ACTION_CANCEL, 204, 398, 68, 350);
        expect("2[3, 1]", "1[0, 1]", "1[-1, 0]", "2[3, 0]");
        assertTrue(activity.findViewById(R.id.gamepad_1_button).isEnabled());
        assertTrue(activity.findViewById(R.id.gamepad_dpad_up).isEnabled());
    }
}
