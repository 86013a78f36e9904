/*
 * Routes gamepad key and joystick motion events to a GamePadDevice per Android device id, creating
 * each on first sight. A new device gets the next player index, is reported to native code through
 * GCGamePad.sendDevicePlugged with its trimmed name and axis count, and starts a
 * GamepadMonitorThread bound to this handler when none is running. Each on*Event method returns
 * whether the event was consumed; events from other sources, other actions or devices that cannot
 * be resolved return false.
 */
package jp.co.zaldarix.game.activity;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

/**
 * Handles input events and dispatches them to individual gamepad device objects.
 */
public class GamePadInputHandler {

	private StreamingModeActivity activity;
    private GamepadMonitorThread pollThread;
    SparseArray devices;

    public GamePadInputHandler(final StreamingModeActivity streamingMode) {
        activity = streamingMode;
        devices = new SparseArray();
        pollThread = null;
    }

    public GamePadDevice getOrCreateDevice(final InputEvent event) {
        int deviceID = event.getDeviceId();
        // The raw SparseArray needs the cast; entries are only ever GamePadDevice instances put
        // below.
        GamePadDevice PluggableDevice = (GamePadDevice) devices.get(deviceID);

        if (PluggableDevice == null) {
            InputDevice device = event.getDevice();
            if (device == null) {
                return null;
            }

            PluggableDevice = new GamePadDevice(device, activity);
            // Player indices start at 1: an empty map gives the first device 1 and the second gets
            // 2.
            PluggableDevice.setPlayerIndex(devices.size() + 1);

            devices.put(deviceID, PluggableDevice);

            GCGamePad.sendDevicePlugged(PluggableDevice.getPlayerIndex(), device.getName().trim(), PluggableDevice.getAxisCount());

            // A new monitor thread replaces one that has ended, so one is running again once a new
            // device is added.
            if (pollThread == null || !pollThread.isAlive()) {
                pollThread = new GamepadMonitorThread(this);
                pollThread.start();
            }
        }

        return PluggableDevice;
    }

    public boolean onKeyEvent(final KeyEvent event) {
        boolean consumed=false;

        // Every SOURCE_GAMEPAD bit must be present, not just any overlap. Only ACTION_DOWN and
        // ACTION_UP are dispatched; other actions stay unconsumed.
        boolean isGamepad = ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
        if (isGamepad) {
            GamePadDevice gameDevice=getOrCreateDevice(event);
            if (gameDevice != null) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        consumed=gameDevice.onKeyDown(event);
                        break;
                    case KeyEvent.ACTION_UP:
                        consumed=gameDevice.onKeyUp(event);
                }
            }
        }

        return consumed;
    }

    public boolean onMotionEvent(final MotionEvent event) {
        boolean consumed=false;

        boolean isGamepad = ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK);
        if (isGamepad) {
            // Only ACTION_MOVE carries axis changes; other joystick actions neither create a
            // device nor are consumed.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                GamePadDevice gameDevice = getOrCreateDevice(event);
                if (gameDevice != null) {
                    consumed=gameDevice.onMotion(event);
                }
            }
        }

        return consumed;
    }
}
