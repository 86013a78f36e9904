/*
 * Drives StreamingModeActivity with key and joystick events from gamepads placed in the
 * framework's input device list, then checks the text lines the test game server receives. Each
 * test attaches pads under device ids and sends events through the activity's dispatch methods. It
 * then waits for the last expected line and compares the full list, so any extra, missing or
 * reordered line fails.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;

import android.hardware.input.InputManagerGlobal;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GamePadInputHandlerTest {
    private StreamingSession session;
    private StreamingModeActivity activity;

    @Before
    public void setUp() throws Exception {
        session = new StreamingSession(null);
        activity = session.connect();
        // Lines sent while connecting are dropped, so each test's expected list starts with its
        // own PLUGGED line.
        session.server.clearReceivedLines();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    /** Attaches (device not null) or detaches a device in the list InputDevice reads. */
    @SuppressWarnings("unchecked")
    private static void attach(int id, InputDevice device) {
        InputDevice.getDeviceIds();
        InputManagerGlobal global = InputManagerGlobal.getInstance();
        synchronized (ReflectionHelpers.getField(global, "mInputDeviceListeners")) {
            // Adding or removing an entry here is what the activity reports as a pad plugged or
            // unplugged.
            SparseArray<InputDevice> devices = ReflectionHelpers.getField(global, "mInputDevices");
            if (device != null)
                devices.put(id, device);
            else
                devices.remove(id);
        }
    }

    private static void attachPad(int id) {
        // The name is given padded with spaces, and the PLUGGED lines show it trimmed. Both axes
        // range from -1 to 1 with a flat of 0.1.
        attach(id, InputDeviceBuilder.newBuilder().setId(id).setName(" Test Pad ")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .build());
    }

    /** The event with the attached device its id names (Robolectric's events carry none). */
    private static <T extends InputEvent> T from(T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(event.getDeviceId()));
        return event;
    }

    private boolean key(int device, int action, int code, int repeat) {
        // The arguments are down time, event time, action, key code, repeat count, meta state,
        // device id, scan code, flags and source.
        return activity.dispatchKeyEvent(from(new KeyEvent(0, 0, action, code, repeat, 0, device, 0, 0,
                InputDevice.SOURCE_GAMEPAD)));
    }

    private void axes(float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        // The event always comes from device 7, the argument after the two precisions, with source
        // JOYSTICK and both axes set at once; assertTrue requires the activity to consume it.
        assertTrue(activity.dispatchGenericMotionEvent(from(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
                0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0))));
    }

    @Test
    public void gamepadKeyReachesGameServerAndUnplugIsReported() throws Exception {
        attachPad(7);
        // Button A goes out as its Android key code 96 for player 1, with 1 on press and 0 on
        // release.
        assertTrue(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0));
        assertTrue(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0));
        attachPad(8);
        // The second pad becomes player 2 and is announced before its first key, B, which goes out
        // as code 97.
        key(8, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0);
        assertNotNull(session.server.waitForLine("AXIS 2 97 1", 3000));
        assertEquals(Arrays.asList("PLUGGED 1 Test Pad 2", "AXIS 1 96 1", "AXIS 1 96 0",
                "PLUGGED 2 Test Pad 2", "AXIS 2 97 1"), session.server.getReceivedLines());

        // Unplugging pad 7 reports only player 1; the 1.5 s wait checks that pad 8, still
        // attached, is not reported.
        attach(7, null);
        assertNotNull(session.server.waitForLine("UNPLUGGED 1", 3000));
        assertNull(session.server.waitForLine("UNPLUGGED 2", 1500));
    }

    @Test
    public void deviceMapsDpadAndBackIgnoresRepeatsAndSendsFlatAxesAsZero() throws Exception {
        attachPad(7);
        key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        // The repeat with count 1 sends nothing, so LEFT gives only -1 and then 0 on code 2049.
        key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1);
        key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
        key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        // BACK goes out as 109, the key code of BUTTON_SELECT; the X release, with no press before
        // it, is consumed yet sends nothing.
        key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        assertTrue(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, 0));
        // x 0.5 scales to 16384 of 32768, and y 0.05 lies inside the flat of 0.1, so it is sent as
        // 0. The next call sends only y, with -1 as -32768, since x is unchanged.
        axes(0.5f, 0.05f);
        axes(0.5f, -1f);
        assertNotNull(session.server.waitForLine("AXIS 1 1 -32768", 3000));
        assertEquals(Arrays.asList("PLUGGED 1 Test Pad 2", "AXIS 1 2049 -1", "AXIS 1 2049 0",
                "AXIS 1 2049 1", "AXIS 1 2050 -1", "AXIS 1 2050 1", "AXIS 1 109 1",
                "AXIS 1 0 16384", "AXIS 1 1 0", "AXIS 1 1 -32768"), session.server.getReceivedLines());
    }
}
