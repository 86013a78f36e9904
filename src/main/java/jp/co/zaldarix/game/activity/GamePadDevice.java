/*
 * Tracks one input device's buttons and joystick axes and forwards changes to native code through
 * GCGamePad.sendDeviceAxis under this device's player index. The constructor records the ids of
 * the device's joystick-class motion ranges. onMotion compares each axis with its last value and
 * sends only changes, scaled to a signed integer. onKeyDown and onKeyUp handle d-pad, back and
 * gamepad buttons. They fold each d-pad pair onto one shared code with a signed state and send
 * back as the select button. GamePadInputHandler creates one instance per device id and sets its
 * player index before returning it.
 */
package jp.co.zaldarix.game.activity;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

public class GamePadDevice {

	private final InputDevice device;
	// Codes sent for the vertical and horizontal d-pad directions.
	private final int verticalKeyCode=2050;
	private final int horizontalKeyCode=2049;

	// The position axis of input device motion events. Each item
    // represents an axis that the gamepad sends and contains
    // the axis ID number. e.g., AXIS_X, AXIS_Y, AXIS_Z, AXIS_LTRIGGER, etc.
    private final int[] axisIds;

    // The axis values when input device motion events were last received.
    // Each item represents an axis that the gamepad sends and contains
    // that axis' value when an event was last received.
    private final float[] axisValues;

    // SparseIntArray to track state of keycodes (button was pressed or not).
    private final SparseIntArray pressedKeys;

	private final StreamingModeActivity activity;
	private int playerIndex;

    /**
     * Walks the motion ranges twice: the first pass counts joystick-class ranges to size both
     * arrays, and the second fills axisIds in the same order. Slot i therefore matches the index
     * onMotion sends.
     */
    public GamePadDevice(final InputDevice device, final StreamingModeActivity activity) {
        this.device=device;
        this.activity = activity;

        playerIndex=0;

        // 軸の処理
        int motionCount=0;
        for(MotionRange motionRange: device.getMotionRanges()){
          if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            motionCount++;
          }
        }

        axisIds=new int[motionCount];
        axisValues=new float[motionCount];

        int i=0;
        for(MotionRange motionRange: device.getMotionRanges()){
          if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
          	axisIds[i]=motionRange.getAxis();
            i++;
          }
        }

        // キーの状態初期化
        pressedKeys=new SparseIntArray();
    }

    public int getAxisCount(){
        return axisIds.length;
    }

    public void setPlayerIndex(final int newPlayerIndex) {
        playerIndex=newPlayerIndex;
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public boolean onKeyDown(final KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (isGamepadKey(keyCode)) {
        	// Auto-repeat events still return true and so are consumed, but send nothing; only the
        	// first press reaches native code.
        	if(event.getRepeatCount()==0){
	            pressedKeys.put(keyCode, 1);
	            int axisIndex=keyCode;
	            int state=1;
	            // A d-pad key becomes the shared axis code, with -1 for left or up and 1 for right
	            // or down. For example, DPAD_LEFT sends horizontalKeyCode with -1. Back sends
	            // KEYCODE_BUTTON_SELECT with 1, and any other key sends its own code with 1.
	            switch (keyCode) {
		            case KeyEvent.KEYCODE_DPAD_LEFT:
						state=-1;
						axisIndex=horizontalKeyCode;
					break;
		            case KeyEvent.KEYCODE_DPAD_RIGHT:
		            	axisIndex=horizontalKeyCode;
		            break;
		            case KeyEvent.KEYCODE_DPAD_UP:
						state=-1;
						axisIndex=verticalKeyCode;
					break;
		            case KeyEvent.KEYCODE_DPAD_DOWN:
		            	axisIndex=verticalKeyCode;
		            break;
		            case KeyEvent.KEYCODE_BACK:
		            	axisIndex=KeyEvent.KEYCODE_BUTTON_SELECT;
		            break;
				} 
	    		GCGamePad.sendDeviceAxis(playerIndex, axisIndex, state);
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean onKeyUp(final KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (isGamepadKey(keyCode)) {
            // Releases are sent only for keys seen pressed at least once. Entries are set to 0
            // rather than removed, so after the first press every later release of that key sends
            // 0.
            if (pressedKeys.indexOfKey(keyCode) >= 0) {
                pressedKeys.put(keyCode, 0);

                int axisIndex=keyCode;
                switch (keyCode) {
	            case KeyEvent.KEYCODE_DPAD_LEFT:
	            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            	axisIndex=horizontalKeyCode;
	            break;
	            case KeyEvent.KEYCODE_DPAD_UP:
	            case KeyEvent.KEYCODE_DPAD_DOWN:
	            	axisIndex=verticalKeyCode;
	            break;
	            case KeyEvent.KEYCODE_BACK:
	            	axisIndex=KeyEvent.KEYCODE_BUTTON_SELECT;
	            break;
				}

	    		GCGamePad.sendDeviceAxis(playerIndex, axisIndex, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean onMotion(final MotionEvent event) {
        for(int i=0; i<axisIds.length; i++){
            int axis=axisIds[i];
            float oldValue=axisValues[i];
            float newValue=event.getAxisValue(axis);
            
            // axisValues starts at 0, so the first event sends every axis that is not resting at
            // 0.
            if(oldValue!=newValue){
                MotionRange motion=device.getMotionRange(axis, event.getSource());
                // Values inside the range's flat zone are sent as 0. Others are scaled by 32768,
                // so 0.5 sends 16384 and -1.0 sends -32768. The axis slot i is sent rather than
                // the Android axis id.
                if(Math.abs(newValue)>motion.getFlat()){
                    GCGamePad.sendDeviceAxis(playerIndex, i, (int)(32768*newValue));
                }else{
                    GCGamePad.sendDeviceAxis(playerIndex, i, 0);
                }
                axisValues[i]=newValue;
            }
        }
        return true;
    }

    private static boolean isGamepadKey(final int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        // Besides the d-pad and back, anything the platform classes as a gamepad button counts,
        // including DPAD_CENTER, which keeps its own code.
        return KeyEvent.isGamepadButton(keyCode);
    }
}
