/*
 * Turns touches on an on-screen game pad into control messages posted to a Handler, with all state
 * held in static fields shared by every caller. A caller first fills a name array with one of the
 * loadLayout methods, resolves those names to view ids, passes the ids in the same order to the
 * matching applyCodes method, and calls measureLayout once the views are laid out so the d-pad
 * circle and stick areas get screen geometry. onTouchEvent then sends each pointer with an id
 * below 12 through the d-pad, the three stick areas and the button regions, in that order. A
 * native touch that hits none of them, and every touch when isNative is false, goes out as plain
 * coordinates. Per-pointer arrays remember what each finger holds, so later moves and lifts send
 * the matching updates and releases, and releaseAllInputs clears them all at once. A FadeoutThread
 * is started on a native lift when the fade-out preference is on, and the next touch stops it.
 */
package jp.co.zaldarix.game.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.ralrerio.log.Logger;

/**
 * Every member is static, so all instances and callers share one set of pad state, geometry and
 * view ids.
 */
public class OnScreenGamepad extends android.support.v4.app.Fragment {

    /**
     * Container searched with findViewById for every button, arrow and area view. Each loadLayout
     * method sets it, and it is used without a null check, so a layout must be loaded before
     * measureLayout, releaseAllInputs or any native touch.
     */
    static ViewGroup rootView = null;
    static View anchorView = null;
    /**
     * Supplies the vibrator service and the application context used to read the fade-out
     * preference; set by each loadLayout method.
     */
    static android.support.v4.app.FragmentActivity gameContext = null;
    private static android.support.v4.app.FragmentActivity hostContext = null;
    static int yOffset;
    /**
     * Set to the current time on every pointer down, move and up, and when a touch or tap asks a
     * faded pad to come back.
     */
    static long lastInputTime = 0;
    /**
     * Receives every output message and is replaced by the Handler passed to each onTouchEvent.
     * The message codes are: 1 d-pad {direction, pressed}, 2 button {code, pressed}, 3 plain touch
     * {x, y, down}, 4 plain move {x, y}, 5 left stick {x, y}, 6 right or third stick {x, y}, 7
     * press of a button whose code is Integer.MAX_VALUE. Each payload is an int array under the
     * key sendValue. Most senders use it without a null check, so onTouchEvent must run before
     * them.
     */
    private static Handler handler;

    /**
     * Indexed by pointer id, with 12 slots to match the index < 12 guard in the pointer handlers.
     * A slot holds the direction last sent, DPAD_CENTER while a d-pad finger rests in the dead
     * zone or has slid outside the circle, or DPAD_OUT when that pointer does not hold the d-pad.
     */
    private static int[] dpadState = new int[12];
    /**
     * Per pointer id, the index into buttonRegions of the button that pointer holds, or -1 when it
     * holds none.
     */
    private static int[] buttonState = new int[12];
    /**
     * Per pointer id, the last {x, y} sent for the left stick, or INVALID in both cells when that
     * pointer is not driving it. Moves and lifts test only cell 0, while releaseAllInputs tests
     * both.
     */
    private static int[][] analogLeftState = new int[12][2];
    /**
     * Same layout for the right stick. The right and third sticks both report through message 6,
     * so the receiver cannot tell them apart by message code.
     */
    private static int[][] analogRightState = new int[12][2];
    /**
     * Same layout for the third stick area.
     */
    private static int[][] analogThirdState = new int[12][2];

    /**
     * Center and squared radii of the d-pad circle in screen pixels, filled by measureLayout.
     * Squared distances are compared against these, so no square root is needed. A centerY of 0
     * asks measureLayout to measure the circle, and the applyCodes methods set 1 to keep a
     * layout's unused d-pad at radius 0.
     */
    private static int centerX = 0;
    private static int centerY = 0;
    private static int outerRadiusSq = 0;
    private static int deadZoneSq = 0;

    /**
     * 0 keeps each stick's origin at its area center and updates the arrow views. 1, set only by
     * loadLayoutMenu and loadLayoutSide, moves a stick's origin to the point where a finger lands
     * and leaves the arrow views alone.
     */
    private static int layoutMode = 0;

    /**
     * Left stick area. Stick is the origin that deltas are measured from, Center is the area
     * center, Min and Max form the bounding box, RadiusSq and InnerSq are the squared outer and
     * dead-zone radii, and HalfW and HalfH are half of the center-to-edge distance. The right and
     * third groups below have the same shape.
     */
    private static int leftStickX = 0;
    private static int leftStickY = 0;
    private static int leftCenterX = 0;
    private static int leftCenterY = 0;
    private static int leftMinX = 0;
    private static int leftMinY = 0;
    private static int leftMaxX = 0;
    private static int leftMaxY = 0;
    private static int leftRadiusSq = 0;
    private static int leftInnerSq = 0;
    private static int leftHalfW = 0;
    private static int leftHalfH = 0;
    /**
     * Set when any pointer sends a left stick value and cleared on release. The flag is shared by
     * all pointers, while analogLeftState records which pointer is driving the stick.
     */
    private static boolean leftEngaged = false;

    /**
     * Right stick area, with the same fields as the left group.
     */
    private static int rightStickX = 0;
    private static int rightStickY = 0;
    private static int rightCenterX = 0;
    private static int rightCenterY = 0;
    private static int rightMinX = 0;
    private static int rightMinY = 0;
    private static int rightMaxX = 0;
    private static int rightMaxY = 0;
    private static int rightRadiusSq = 0;
    private static int rightInnerSq = 0;
    private static int rightHalfW = 0;
    private static int rightHalfH = 0;
    private static boolean rightEngaged = false;

    /**
     * Third stick area, with the same fields. It has no arrow views, so the code that handles it
     * reuses the right area's arrows.
     */
    private static int thirdStickX = 0;
    private static int thirdStickY = 0;
    private static int thirdCenterX = 0;
    private static int thirdCenterY = 0;
    private static int thirdMinX = 0;
    private static int thirdMinY = 0;
    private static int thirdMaxX = 0;
    private static int thirdMaxY = 0;
    private static int thirdRadiusSq = 0;
    private static int thirdInnerSq = 0;
    private static int thirdHalfW = 0;
    private static int thirdHalfH = 0;
    private static boolean thirdEngaged = false;
    /**
     * True while a latching button, one whose code has 0x70010000 in its high half, stays pressed
     * after its first lift. It is shared by all pointers and cleared by loadLayoutMenu, by
     * releaseAllInputs and by the second lift.
     */
    private static boolean toggleHeld = false;

    /**
     * Stops only the fade-out timer. Held inputs stay as they are, so call releaseAllInputs as
     * well if they must be freed.
     */
    public static void stopSession() {
        Logger.log("stopSession(StreamingMode)");
        stopFadeOutTimer();
    }

    /**
     * Each row is a view name and the type string id. A loadLayout method copies the rows as they
     * stand into the caller's array, and the matching applyCodes method expects the resolved ids
     * back in exactly that order. Row i sends entry i of the codes table it is paired with; this
     * table goes with defaultCodes and altCodes.
     */
    public static String[][] defaultButtons = {
            { "gamepad_1_button", "id" },
            { "gamepad_2_button", "id" },
            { "gamepad_3_button", "id" },
            { "gamepad_4_button", "id" },
            { "gamepad_l_button", "id" },
            { "gamepad_r_button", "id" },
            { "gamepad_ll_button", "id" },
            { "gamepad_rr_button", "id" },
            { "gamepad_start", "id" },
            { "gamepad_back", "id" } };

    /**
     * Used by loadLayoutSub and applyCodesSub and paired with faceCodes, so its four rows send 1,
     * 2, 19 and 9.
     */
    public static String[][] faceButtons = {
            { "gamepad_3_button", "id" },
            { "gamepad_4_button", "id" },
            { "gamepad_start", "id" },
            { "gamepad_back", "id" } };

    /**
     * Used by loadLayoutFull and applyCodesFull and paired row by row with fullCodes.
     */
    public static String[][] fullButtons = {
            { "gamepad_1_button", "id" },
            { "gamepad_2_button", "id" },
            { "gamepad_3_button", "id" },
            { "gamepad_4_button", "id" },
            { "gamepad_l_button", "id" },
            { "gamepad_r_button", "id" },
            { "gamepad_lt_button", "id" },
            { "gamepad_rt_button", "id" },
            { "gamepad_rr_button", "id" },
            { "gamepad_start", "id" },
            { "gamepad_back", "id" } };

    /**
     * Used by loadLayoutMenu and applyCodesMenu and paired with menuCodes. Its first row maps to
     * Integer.MAX_VALUE, which makes it send message 7 and release everything.
     */
    public static String[][] menuButtons = {
            { "gamepad_menu_button", "id" },
            { "gamepad_back", "id" },
            { "gamepad_start", "id" },
            { "gamepad_l_button", "id" },
            { "gamepad_rr_button", "id" },
            { "gamepad_r_button", "id" },
            { "gamepad_1_button", "id" },
            { "gamepad_2_button", "id" },
            { "gamepad_3_button", "id" },
            { "gamepad_4_button", "id" },
            { "gamepad_rt_button", "id" } };

    /**
     * Used by loadLayoutSide and applyCodesSide and paired with sideCodes; its first row also maps
     * to Integer.MAX_VALUE.
     */
    public static String[][] subMenuButtons = {
            { "gamepad_menu_button", "id" },
            { "gamepad_sub_back", "id" },
            { "gamepad_sub_start", "id" },
            { "gamepad_sub_l_button", "id" },
            { "gamepad_sub_r_button", "id" },
            { "gamepad_sub_lt_menu_button", "id" },
            { "gamepad_sub_rt_menu_button", "id" },
            { "gamepad_sub_1_button", "id" },
            { "gamepad_sub_2_button", "id" },
            { "gamepad_sub_3_button", "id" },
            { "gamepad_sub_4_button", "id" } };

    /**
     * Used by loadLayoutMinimal and applyCodesMinimal and paired with minimalCodes.
     */
    public static String[][] sideButtons = {
            { "gamepad_3_button", "id" },
            { "gamepad_4_button", "id" },
            { "gamepad_l_button", "id" },
            { "gamepad_r_button", "id" },
            { "gamepad_start", "id" },
            { "gamepad_back", "id" } };

    /**
     * The order is up, down, right, left. setDpadEnabled reads dpadIds by these positions, 0 to 3.
     */
    public static String[][] dpadButtons = {
            { "gamepad_dpad_up", "id" },
            { "gamepad_dpad_down", "id" },
            { "gamepad_dpad_right", "id" },
            { "gamepad_dpad_left", "id" } };

    /**
     * Right area first, then left. applyCodes writes them into rightAreaIds slots 0 and 1, and
     * measureLayout reads slot 0 as the right area and slot 1 as the left.
     */
    public static String[][] rightAreas = {
            { "gamepad_r_area", "id" },
            { "gamepad_l_area", "id" } };

    /**
     * Fills the same two rightAreaIds slots for the sub layout. applyCodesSub marks the right area
     * as measured, so slot 0 is looked up but never measured.
     */
    public static String[][] dummyAreas = {
            { "gamepad_r_dummy", "id" },
            { "gamepad_l_area", "id" } };

    /**
     * Its third row fills rightAreaIds slot 2, which measureLayout reads as the third stick area.
     * Only the menu layout writes all three slots.
     */
    public static String[][] rightAreaBackgrounds = {
            { "gamepad_r_area_bg", "id" },
            { "gamepad_l_area", "id" },
            { "gamepad_r2_area_bg", "id" } };

    /**
     * One row, the left area.
     */
    public static String[][] leftAreas = {
            { "gamepad_l_area", "id" } };

    /**
     * The order matches the low byte from analogDirection: 0 up, 1 down, 2 right, 3 left, 4 right
     * up, 5 right down, 6 left up, 7 left down.
     */
    public static String[][] leftAreaDirections = {
            { "gamepad_l_area_up", "id" },
            { "gamepad_l_area_down", "id" },
            { "gamepad_l_area_right", "id" },
            { "gamepad_l_area_left", "id" },
            { "gamepad_l_area_right_up", "id" },
            { "gamepad_l_area_right_down", "id" },
            { "gamepad_l_area_left_up", "id" },
            { "gamepad_l_area_left_down", "id" } };

    /**
     * Same order as leftAreaDirections, used for the right area's arrows.
     */
    public static String[][] rightAreaDirections = {
            { "gamepad_r_area_up", "id" },
            { "gamepad_r_area_down", "id" },
            { "gamepad_r_area_right", "id" },
            { "gamepad_r_area_left", "id" },
            { "gamepad_r_area_right_up", "id" },
            { "gamepad_r_area_right_down", "id" },
            { "gamepad_r_area_left_up", "id" },
            { "gamepad_r_area_left_down", "id" } };

    /**
     * Resolved view ids, filled by the applyCodes methods. rightAreaIds has three slots. A layout
     * that copies only two leaves slot 2 with its earlier value; measureLayout still looks it up,
     * but those layouts set thirdCenterY to 1, so no geometry is taken from it.
     */
    public static int[] dpadIds = new int[dpadButtons.length];
    public static int[] rightAreaIds = new int[rightAreaBackgrounds.length];
    public static int[] dummyAreaIds = new int[dummyAreas.length];
    public static int[] leftDirIds = new int[leftAreaDirections.length];
    public static int[] rightDirIds = new int[rightAreaDirections.length];
    /**
     * Code sent by each button row, by position. defaultCodes and altCodes both go with
     * defaultButtons and differ only in entries 6 and 7. In every table the start row maps to 19
     * and the back row maps to 9.
     */
    public static int[] defaultCodes = { 3, 4, 1, 2, 5, 6, 10, 11, 19, 9 };
    public static int[] altCodes = { 3, 4, 1, 2, 5, 6, 7, 8, 19, 9 };
    /**
     * Paired with faceButtons: 3 button and 4 button send 1 and 2, start sends 19 and back sends
     * 9.
     */
    public static int[] faceCodes = { 1, 2, 19, 9 };
    public static int[] fullCodes = { 3, 4, 1, 2, 5, 6, 7, 8, 11, 19, 9 };
    /**
     * 1879113734 is 0x70010006. It is the only code in these tables whose high half matches the
     * 0x70010000 latch test in handlePointerUp and releaseAllInputs, so that row latches.
     * Integer.MAX_VALUE has 0x7FFF in its high half and does not match.
     */
    public static int[] menuCodes = { Integer.MAX_VALUE, 9, 19, 5, 11, 1879113734,
            3, 4, 1, 2, 8 };
    /**
     * Paired by position with subMenuButtons; slot 0 is Integer.MAX_VALUE for the menu button row.
     */
    public static int[] sideCodes = { Integer.MAX_VALUE, 9, 19, 5, 6, 7, 8, 3,
            4, 1, 2 };
    /**
     * Paired with sideButtons.
     */
    public static int[] minimalCodes = { 1, 2, 5, 6, 19, 9 };

    /**
     * Number of live entries in buttonRegions, set by each applyCodes method. It starts at 12
     * while every region is still null, so measureLayout and findButtonIndex need an applyCodes
     * call first.
     */
    private static int buttonCount = defaultButtons.length + 2;
    /**
     * Twelve slots, which covers the largest button table of 11 rows.
     */
    private static ViewBounds[] buttonRegions = new ViewBounds[defaultButtons.length + 2];
    /**
     * Set to 1 on any ACTION_DOWN and back to 0 on a native ACTION_UP, which then restarts
     * fade-out. Each loadLayout method clears it.
     */
    private static int touchActive = 0;

    /**
     * Delay value kept at package level; the shown code only declares it.
     */
    static long fadeOutDelayMs = 5000;
    /**
     * Set by setFadeOut and checked by vibrate.
     */
    private static boolean vibrateEnabled = false;
    private static boolean fadeOutPaused = false;
    /**
     * Reread from the shared preferences on every startFadeOut call.
     */
    private static boolean fadeOutEnabled = true;
    private static FadeoutThread fadeOutTimer;

    /**
     * Uses gameContext, so a layout must be loaded first. It vibrates only when the last
     * setFadeOut passed vibration true and the vibrator service is present.
     */
    public static void vibrate() {
        Vibrator v = (Vibrator) gameContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && vibrateEnabled) {
            v.vibrate(30); // バイブを30ms鳴らす
        }
    }

    /**
     * When the timer reports the pad faded out, asks for a fade-in before halting it, then drops
     * the reference so a new timer can be made. With no timer it only logs.
     */
    private static void stopFadeOutTimer() {
        Logger.log("Examplesoft UI", "stopGamepadFadeoutThread");
        if (fadeOutTimer != null) {
            if (fadeOutTimer.isFadedOut()) {
                fadeOutTimer.requestFadeIn();
            }
            fadeOutTimer.halt();
            fadeOutTimer = null;
        }
    }

    /**
     * Sends a release for everything any pointer holds and resets every slot. ACTION_CANCEL and
     * the Integer.MAX_VALUE button both call it. It touches views and the handler without null
     * checks, so it needs a loaded layout and a handler set by an earlier onTouchEvent.
     */
    static void releaseAllInputs() {
        for (int i = 0; i < analogRightState.length; i++) {
            // Right and third slots are released together with one zero message 6, since both
            // sticks share that message. Both engaged flags drop even when only one of the slots
            // was live.
            if (analogRightState[i][0] != INVALID || analogRightState[i][1] != INVALID
                    || analogThirdState[i][0] != INVALID
                    || analogThirdState[i][1] != INVALID) {
                Bundle sendBundle3 = new Bundle();
                int[] sendInitValue3 = { 0, 0 };
                sendBundle3.putIntArray("sendValue", sendInitValue3);
                Message message3 = handler.obtainMessage(6);
                message3.setData(sendBundle3);
                handler.sendMessage(message3);
                analogRightState[i][0] = INVALID;
                analogRightState[i][1] = INVALID;
                analogThirdState[i][0] = INVALID;
                analogThirdState[i][1] = INVALID;
                rightEngaged = false;
                thirdEngaged = false;
            }
        }

        for (int i = 0; i < dpadState.length; i++) {
            // Any held direction, DPAD_CENTER included, gets all four arrows re-enabled and a
            // {DPAD_CENTER, 0} release, matching what handlePointerUp sends.
            if (dpadState[i] >= DPAD_CENTER) {
                Logger.log("handleOnScreenGamepadUp DPAD_CENTER");
                setDpadEnabled(dpadState[i], true);

                Bundle sendBundle1 = new Bundle();
                int[] sendInitValue = { DPAD_CENTER, 0 };
                sendBundle1.putIntArray("sendValue", sendInitValue);
                Message message = handler.obtainMessage(1);
                message.setData(sendBundle1);
                handler.sendMessage(message);
                dpadState[i] = DPAD_OUT;
            }
        }

        for (int i = 0; i < buttonState.length; i++) {
            if (buttonState[i] >= 0) {
                Logger.log("handleOnScreenGamepadUp gameButtonIndex");
                setButtonEnabled(buttonState[i], true);
                Bundle sendBundle2 = new Bundle();
                int[] sendValue2 = { buttonRegions[buttonState[i]].getIndex(),
                        0 };
                // A latching button is released as well, whether still held or latched, because
                // its slot is cleared here and nothing else would send its release.
                if (sendValue2[0] != Integer.MAX_VALUE) {
                    if ((sendValue2[0] & 0xFFFF0000) == 0x70010000) {
                        toggleHeld = false;
                    }
                    sendBundle2.putIntArray("sendValue", sendValue2);
                    Message message2 = handler.obtainMessage(2);
                    message2.setData(sendBundle2);
                    handler.sendMessage(message2);
                }
                buttonState[i] = -1;
            }
        }

        for (int i = 0; i < analogLeftState.length; i++) {
            // The left stick release follows handlePointerUp: button code 7 up, a 100 ms pause,
            // then a zero message 5. Each live left slot adds another 100 ms.
            if (analogLeftState[i][0] != INVALID || analogLeftState[i][1] != INVALID) {
                Bundle sendBundle4 = new Bundle();
                int[] sendValue4 = { 7, 0 };
                sendBundle4.putIntArray("sendValue", sendValue4);
                Message message4 = handler.obtainMessage(2);
                message4.setData(sendBundle4);
                handler.sendMessage(message4);
                // Blocks the calling thread so message 5 is queued at least 100 ms after the code
                // 7 release.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // 何も処理しない
                }

                Bundle sendBundle5 = new Bundle();
                int[] sendInitValue2 = { 0, 0 };
                sendBundle5.putIntArray("sendValue", sendInitValue2);
                Message message5 = handler.obtainMessage(5);
                message5.setData(sendBundle5);
                handler.sendMessage(message5);
                leftEngaged = false;
                analogLeftState[i][0] = INVALID;
                analogLeftState[i][1] = INVALID;
            }
        }
    }

    /**
     * Disabled on press and enabled on release, so a view's enabled state shows whether its button
     * is held. The view must exist in rootView, because the result is used without a null check.
     */
    private static void setButtonEnabled(int buttonIndex, boolean enable) {
        int viewId = buttonRegions[buttonIndex].getViewId();
        ImageView buttonView = (ImageView) rootView.findViewById(viewId);
        buttonView.setEnabled(enable);
    }

    /**
     * Direction codes step by 4500 clockwise from up. directionCode returns only up, right, down
     * or left, DPAD_CENTER or DPAD_OUT. Every value of 0 or more counts as a pressed direction.
     */
    private static final int DPAD_UP = 0;

    private static final int DPAD_RIGHT = 9000;

    private static final int DPAD_DOWN = 18000;

    private static final int DPAD_LEFT = 27000;

    private static final int DPAD_RIGHT_UP = 4500;

    private static final int DPAD_LEFT_UP = 31500;

    private static final int DPAD_RIGHT_DOWN = 13500;

    private static final int DPAD_LEFT_DOWN = 22500;

    /**
     * Both sentinels are below every direction. code >= DPAD_CENTER means the finger is inside the
     * circle, and code < 0 means no direction is pressed.
     */
    private static final int DPAD_CENTER = -1;

    private static final int DPAD_OUT = -2;

    /**
     * Area flags held in analogDirection's high bits: 0x100 left, 0x200 right, 0x800 third. All
     * three fall inside the 0xff00 mask the handlers apply to strip off the direction index.
     */
    private static final int ANALOG_RIGHT_L = 512;

    private static final int ANALOG_LEFT_L = 256;

    private static final int ANALOG_THIRD_L = 2048;

    /**
     * Callers test code >= ANALOG_LEFT_CENTER for a stick hit and ANALOG_CENTER >= code for a
     * dead-zone hit. As negative ints these values carry every flag bit and a low byte of 0xFE or
     * 0xFF, so passing one to setRegionEnabled re-enables all arrows and disables none.
     */
    private static final int ANALOG_CENTER = -1;

    private static final int ANALOG_LEFT_CENTER = -2;

    /**
     * Returned for a point outside all three area boxes, and stored in the analog state arrays to
     * mark an idle slot. It is below ANALOG_LEFT_CENTER, so the >= tests skip it.
     */
    private static final int INVALID = -3;

    /**
     * Stops fade-out and then taps code 19, the code every table gives its start row.
     */
    public static void stopAndPressStart() {
        stopFadeOutTimer();
        sendButtonTap(19);
    }

    // Sends a press followed by a release of the given button code.
    private static void sendButtonTap(int code) {
        // Does nothing until an onTouchEvent has supplied a handler. The press and release are
        // sent from the calling thread with a 100 ms sleep between them, so the caller blocks for
        // that long.
        if (handler != null) {
            Bundle sendBundle1 = new Bundle();
            int[] sendValue1 = { code, 1 };
            sendBundle1.putIntArray("sendValue", sendValue1);
            Message message1 = handler.obtainMessage(2);
            message1.setData(sendBundle1);
            handler.sendMessage(message1);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // 何も処理しない
            }

            Bundle sendBundle2 = new Bundle();
            int[] sendValue2 = { code, 0 };
            sendBundle2.putIntArray("sendValue", sendValue2);
            Message message2 = handler.obtainMessage(2);
            message2.setData(sendBundle2);
            handler.sendMessage(message2);
        }
    }

    /**
     * Reads the fade-out preference on every call, with false when the key is absent. When it is
     * on, a new FadeoutThread replaces any running one; otherwise any running one is stopped.
     */
    static private void startFadeOut(boolean internal) {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(gameContext
                        .getApplicationContext());

        fadeOutEnabled = pref.getBoolean(
                "streaming_gamepad_fadeout_checkbox_key", false);

        if (fadeOutEnabled) {
            Logger.log("Examplesoft UI", "**************FadeOut ON");
            // A running timer is stopped first, so no thread is left without a reference.
            stopFadeOutTimer();
            fadeOutTimer = new FadeoutThread();
            fadeOutTimer.start();
        } else {
            stopFadeOutTimer();
            Logger.log("Examplesoft UI", "**************FadeOut OFF");
        }
    }

    /**
     * Stores the vibration flag. With visible false nothing else changes; with true, startFadeOut
     * rereads the preference and then starts or stops the timer.
     */
    public static void setFadeOut(boolean visible, boolean vibration) {
        vibrateEnabled = vibration;
        if (visible) {
            startFadeOut(visible);
        }
    }

    // Measures the on-screen geometry of the d-pad and stick areas that still
    // need it (a center Y of 0 marks an area as not measured yet).
    public static void measureLayout(ImageView dpadView, int yOffset) {
        OnScreenGamepad.yOffset = yOffset;
        if (dpadView != null) {
            int[] pos = new int[2];
            dpadView.getLocationOnScreen(pos);
            // Geometry is taken only while centerY is 0. After that centerY is nonzero, so later
            // calls read the view's location but leave the circle as it is.
            if (centerY == 0) {
                centerX = pos[0] + dpadView.getWidth() / 2;
                centerY = pos[1] + dpadView.getHeight() / 2;
                // The radius comes from the height alone. For example, a 200 px tall d-pad gives
                // radius 100, outerRadiusSq 10000 and deadZoneSq 312, which is a dead zone of
                // about 17.7 px, because dividing the squared radius by 32 equals squaring r
                // divided by √32.
                int radius = dpadView.getHeight() / 2;
                outerRadiusSq = radius * radius;
                deadZoneSq = outerRadiusSq / 32;
            }
        }

        // Button bounds are refreshed on every call, unlike the areas. The first buttonCount
        // regions must already exist, which an applyCodes call ensures.
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[i].updateBounds();
        }

        // Slot 0 is the right area, slot 2 the third and slot 1 the left, matching the order in
        // which rightAreas and rightAreaBackgrounds list them.
        ImageView rightAreaView = (ImageView) rootView.findViewById(rightAreaIds[0]);
        if (rightAreaView != null) {
            int[] pos = new int[2];
            rightAreaView.getLocationOnScreen(pos);
            if (rightCenterY == 0) {
                rightMinX = pos[0];
                rightMinY = pos[1];
                rightCenterX = pos[0] + rightAreaView.getWidth() / 2;
                rightCenterY = pos[1] + rightAreaView.getHeight() / 2;
                // The stick origin starts at the area center. In layout mode 1 a finger landing in
                // the area moves it.
                rightStickX = rightCenterX;
                rightStickY = rightCenterY;
                rightMaxX = pos[0] + rightAreaView.getWidth();
                rightMaxY = pos[1] + rightAreaView.getHeight();
                // HalfW is half the center-to-edge distance, and the handlers divide by center -
                // min - HalfW. For example, an area at x 100 and 200 px wide gives center 200 and
                // HalfW 50, so the divisor is 50. A finger 50 px right of center then yields
                // 65535, and the right edge, 100 px away, yields 131070, since nothing limits the
                // scaled value.
                rightHalfW = (rightCenterX - rightMinX) / 2;
                rightHalfH = (rightCenterY - rightMinY) / 2;
                int radius = rightAreaView.getHeight() / 2;
                rightRadiusSq = radius * radius;
                // The dead zone is 1/32 of the squared radius, the same ratio as the d-pad.
                rightInnerSq = rightRadiusSq / 32;
            }
        }

        // The third area comes from rightAreaIds slot 2. Only the menu layout fills it and marks
        // the area for measuring.
        ImageView thirdAreaView = (ImageView) rootView.findViewById(rightAreaIds[2]);
        if (thirdAreaView != null) {
            int[] pos1 = new int[2];
            thirdAreaView.getLocationOnScreen(pos1);
            if (thirdCenterY == 0) {
                thirdMinX = pos1[0];
                thirdMinY = pos1[1];
                thirdCenterX = pos1[0] + thirdAreaView.getWidth() / 2;
                thirdCenterY = pos1[1] + thirdAreaView.getHeight() / 2;
                thirdStickX = thirdCenterX;
                thirdStickY = thirdCenterY;
                thirdMaxX = pos1[0] + thirdAreaView.getWidth();
                thirdMaxY = pos1[1] + thirdAreaView.getHeight();
                thirdHalfW = (thirdCenterX - thirdMinX) / 2;
                thirdHalfH = (thirdCenterY - thirdMinY) / 2;
                int radius = thirdAreaView.getHeight() / 2;
                thirdRadiusSq = radius * radius;
                thirdInnerSq = thirdRadiusSq / 32;
            }
        }

        // The left area comes from slot 1; the same steps run as for the right area.
        ImageView leftAreaView = (ImageView) rootView.findViewById(rightAreaIds[1]);
        int[] _pos = new int[2];
        if (leftAreaView != null) {
            leftAreaView.getLocationOnScreen(_pos);
            if (leftCenterY == 0) {
                leftMinX = _pos[0];
                leftMinY = _pos[1];
                leftCenterX = _pos[0] + leftAreaView.getWidth() / 2;
                leftCenterY = _pos[1] + leftAreaView.getHeight() / 2;
                leftStickX = leftCenterX;
                leftStickY = leftCenterY;
                leftMaxX = _pos[0] + leftAreaView.getWidth();
                leftMaxY = _pos[1] + leftAreaView.getHeight();
                leftHalfW = (leftCenterX - leftMinX) / 2;
                leftHalfH = (leftCenterY - leftMinY) / 2;
                int radius = leftAreaView.getHeight() / 2;
                leftRadiusSq = radius * radius;
                leftInnerSq = leftRadiusSq / 32;
            }
        }
    }

    /**
     * Entry point for every MotionEvent. It stores argHandler for all later messages. While the
     * pad is faded out, the event only asks for a fade-in and returns true. Otherwise the event is
     * dispatched by action and false is returned.
     */
    public static boolean onTouchEvent(Handler argHandler, MotionEvent event,
            boolean isNative) {
        boolean ret = true;
        OnScreenGamepad.handler = argHandler;
        if (fadeOutTimer != null && fadeOutTimer.isFadedOut() == true) {
            fadeOutTimer.requestFadeIn();
            lastInputTime = System.currentTimeMillis();
        } else {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
            // Fade-out stops as soon as the first finger lands, so the pad stays visible for the
            // whole gesture.
            case MotionEvent.ACTION_DOWN:
                handleDownEvent(event, isNative);
                stopFadeOutTimer();
                touchActive = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                handlePointerMoveAll(event, isNative);
                break;

            case MotionEvent.ACTION_CANCEL:
                // The gesture ends without a lift, so whatever it holds is released.
                releaseAllInputs();
                break;

            // Fade-out restarts only on a native lift after a down, and only once per gesture,
            // because touchActive is cleared here.
            case MotionEvent.ACTION_UP:
                handleUpEvent(event, isNative);
                if (isNative && touchActive != 0) {
                    touchActive = 0;
                    startFadeOut(isNative);
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
                break;

            // Later fingers are read through the action index, since the finger that changed need
            // not be at index 0.
            case MotionEvent.ACTION_POINTER_DOWN:
                handlePointerDownIndex(event, isNative);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUpIndex(event, isNative);
                break;
            default:
                break;
            }
            ret = false;
        }
        return ret;
    }

    /**
     * ACTION_DOWN and ACTION_UP have a single acting pointer at index 0, so that pointer's id and
     * coordinates are used.
     */
    private static void handleDownEvent(MotionEvent event, boolean isNative) {
        final int pointerId = event.getPointerId(0);
        final int x_pos = (int) event.getX();
        final int y_pos = (int) event.getY();
        handlePointerDown(x_pos, y_pos, pointerId, isNative);
    }

    /**
     * At ACTION_UP only the last finger remains, at index 0.
     */
    private static void handleUpEvent(MotionEvent event, boolean isNative) {
        final int pointerId = event.getPointerId(0);
        final int x_pos = (int) event.getX();
        final int y_pos = (int) event.getY();
        handlePointerUp(x_pos, y_pos, pointerId, isNative);
    }

    /**
     * State is keyed by pointer id, which stays stable while the finger is down, not by index,
     * which can shift as other fingers lift.
     */
    private static void handlePointerDownIndex(MotionEvent event,
            boolean isNative) {
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        final int x_pos = (int) event.getX(index);
        final int y_pos = (int) event.getY(index);

        handlePointerDown(x_pos, y_pos, pointerId, isNative);
    }

    private static void handlePointerUpIndex(MotionEvent event, boolean isNative) {
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        final int x_pos = (int) event.getX(index);
        final int y_pos = (int) event.getY(index);
        handlePointerUp(x_pos, y_pos, pointerId, isNative);
    }

    /**
     * A move event batches all fingers, so each pointer is processed in index order.
     */
    private static void handlePointerMoveAll(MotionEvent event, boolean isNative) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            final int pointerId = event.getPointerId(i);
            final int x_pos = (int) event.getX(i);
            final int y_pos = (int) event.getY(i);
            handlePointerMove(x_pos, y_pos, pointerId, isNative);
        }
    }

    /**
     * Only wakes a faded pad; unlike onTouchEvent it sends nothing.
     */
    public static void onTap(View v) {
        if (fadeOutTimer != null && fadeOutTimer.isFadedOut() == true) {
            fadeOutTimer.requestFadeIn();
            lastInputTime = System.currentTimeMillis();
        }
    }

    /**
     * Scans the first buttonCount regions in order and returns the first one that contains the
     * point, so earlier rows win where regions overlap. Returns -1 when none contains it.
     */
    private static int findButtonIndex(int x, int y) {
        for (int i = 0; i < buttonCount; i++) {
            if (buttonRegions[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts a point into four 90-degree sectors centered on the axes. Screen y grows downward, so
     * a negative angle means above the center. For example, with center (100, 100) and a touch at
     * (130, 90): dx is 30, dy is -10, and atan(-1/3), about -0.32 rad, lies in (-π/4, π/4], giving
     * DPAD_RIGHT.
     */
    private static int directionCode(int x, int y) {
        int code = DPAD_UP;
        double code_d;
        int dx = x - centerX;
        int dy = y - centerY;
        int dist_sq = dx * dx + dy * dy;
        // The outer test runs first, so any point beyond the circle is DPAD_OUT. With an
        // unmeasured circle both squared radii are 0, so every point except the stored center
        // itself is DPAD_OUT.
        if (dist_sq > outerRadiusSq) {
            code = DPAD_OUT;
        } else if (dist_sq < deadZoneSq) {
            code = DPAD_CENTER;
        } else if (dx > 0) {
            // For dx > 0, points above the center give negative angles. Both tests use <=, so an
            // angle exactly on a boundary goes to the earlier branch.
            code_d = Math.atan((double) dy / (double) dx);
            if (code_d <= -Math.PI / 4) {
                code = DPAD_UP;
            } else if (code_d <= Math.PI / 4) {
                code = DPAD_RIGHT;
            } else {
                code = DPAD_DOWN;
            }
        } else if (dx < 0) {
            // For dx < 0 the ratio's sign flips: a point below and to the left gives a negative
            // angle, so the first branch is down and the last is up.
            code_d = Math.atan((double) dy / (double) dx);
            if (code_d <= -Math.PI / 4) {
                code = DPAD_DOWN;
            } else if (code_d <= Math.PI / 4) {
                code = DPAD_LEFT;
            } else {
                code = DPAD_UP;
            }
        } else if (dy > 0) {
            code = DPAD_DOWN;
        }
        return code;
    }

    // Returns the stick area flags (ANALOG_*_L) in the high byte and the
    // direction index into the *AreaDirections arrays in the low byte
    // (0 up, 1 down, 2 right, 3 left, 4 right up, 5 right down, 6 left up,
    // 7 left down), or ANALOG_LEFT_CENTER / ANALOG_CENTER / INVALID.
    private static int analogDirection(int x, int y) {
        int code;
        double code_d;
        int dx1 = x - leftStickX;
        int dy1 = y - leftStickY;
        int dx2 = x - rightStickX;
        int dy2 = y - rightStickY;
        int dx3 = x - thirdStickX;
        int dy3 = y - thirdStickY;
        // rcode gains one bit for each area the point lies outside: 1 left, 2 right, 4 third.
        int rcode = 0;
        int dist_sq1 = dx1 * dx1 + dy1 * dy1;
        int dist_sq2 = dx2 * dx2 + dy2 * dy2;
        int dist_sq3 = dx3 * dx3 + dy3 * dy3;

        // area starts with all three flags and loses each flag whose box excludes the point. The
        // XORs only ever clear flags, because right and third are still set at the moment each one
        // runs.
        int area = ANALOG_LEFT_L | ANALOG_RIGHT_L | ANALOG_THIRD_L;
        if (x < leftMinX || leftMaxX < x || y < leftMinY || leftMaxY < y) {
            rcode = 0x1;
            area = ANALOG_RIGHT_L | ANALOG_THIRD_L;
        }
        if (x < rightMinX || rightMaxX < x || y < rightMinY || rightMaxY < y) {
            rcode |= 0x2;
            area ^= ANALOG_RIGHT_L;
        }
        if (x < thirdMinX || thirdMaxX < x || y < thirdMinY || thirdMaxY < y) {
            rcode |= 0x4;
            area ^= ANALOG_THIRD_L;
        }

        // A value of 7 means the point is outside all three boxes.
        if (rcode >= 0x7) {
            code = INVALID;
            return code;
        }

        // Deltas are taken from the one area the point lies in. When boxes overlap, area holds
        // several flags and dx and dy stay 0, which gives up unless a dead zone matches first.
        int dx = dx1;
        int dy = dy1;
        if (area != ANALOG_LEFT_L) {
            dy = 0;
            dx = 0;
        }
        if (area == ANALOG_RIGHT_L) {
            dy = dy2;
            dx = dx2;
        }
        if (area == ANALOG_THIRD_L) {
            dy = dy3;
            dx = dx3;
        }

        // Dead zones are tested against each stick origin, left first, whatever box holds the
        // point. An unmeasured area has an InnerSq of 0 and never matches.
        if (dist_sq1 < leftInnerSq) {
            code = ANALOG_LEFT_CENTER;
        } else if (dist_sq2 < rightInnerSq) {
            code = ANALOG_CENTER;
        } else if (dist_sq3 < thirdInnerSq) {
            code = ANALOG_CENTER;
        } else if (dx > 0) {
            // Eight 45-degree sectors split at ±π/8 and ±3π/8. For example, dx 40 and dy -40 in
            // the right area give atan(-1) = -π/4, which lies between -3π/8 and -π/8, so the
            // result is 512 | 4 = 516, right up.
            code_d = Math.atan((double) dy / (double) dx);
            if (code_d <= -Math.PI * 3 / 8) {
                code = area;
            } else if (code_d <= -Math.PI / 8) {
                code = area | 4;
            } else if (code_d <= Math.PI / 8) {
                code = area | 2;
            } else if (code_d <= Math.PI * 3 / 8) {
                code = area | 5;
            } else {
                code = area | 1;
            }
        } else if (dx < 0) {
            // With dx < 0 negative angles lie below and to the left, so the branches run down,
            // left down, left, left up, then up.
            code_d = Math.atan((double) dy / (double) dx);
            if (code_d <= -Math.PI * 3 / 8) {
                code = area | 1;
            } else if (code_d <= -Math.PI / 8) {
                code = area | 7;
            } else if (code_d <= Math.PI / 8) {
                code = area | 3;
            } else if (code_d <= Math.PI * 3 / 8) {
                code = area | 6;
            } else {
                code = area;
            }
        } else {
            code = dy > 0 ? area | 1 : area;
        }

        return code;
    }

    /**
     * Binds the pad to a new host, context and root view and zeros all d-pad and stick geometry
     * and the engaged flags. It then copies 32 name rows into outButtonNames: 10 buttons, 4 d-pad
     * arrows, 2 areas, 8 left arrows and 8 right arrows. outButtonNames must already hold that
     * many two-element rows. Per-pointer state is left for applyCodesDefault to clear, and that
     * call must come after this one, because this one resets every centerY to 0.
     */
    public static int loadLayoutDefault(android.support.v4.app.FragmentActivity host, android.support.v4.app.FragmentActivity context,
            ViewGroup root, View anchor, String[][] outButtonNames) {
        touchActive = 0;
        hostContext = host;
        gameContext = context;
        rootView = root;
        anchorView = anchor;
        layoutMode = 0;
        centerX = 0;
        centerY = 0;
        outerRadiusSq = 0;
        deadZoneSq = 0;
        leftStickX = 0;
        leftStickY = 0;
        leftCenterX = 0;
        leftCenterY = 0;
        leftMinX = 0;
        leftMinY = 0;
        leftMaxX = 0;
        leftMaxY = 0;
        leftRadiusSq = 0;
        leftInnerSq = 0;
        leftHalfW = 0;
        leftHalfH = 0;
        leftEngaged = false;
        rightStickX = 0;
        rightStickY = 0;
        rightCenterX = 0;
        rightCenterY = 0;
        rightMinX = 0;
        rightMinY = 0;
        rightMaxX = 0;
        rightMaxY = 0;
        rightRadiusSq = 0;
        rightInnerSq = 0;
        rightHalfW = 0;
        rightHalfH = 0;
        rightEngaged = false;
        thirdStickX = 0;
        thirdStickY = 0;
        thirdCenterX = 0;
        thirdCenterY = 0;
        thirdMinX = 0;
        thirdMinY = 0;
        thirdMaxX = 0;
        thirdMaxY = 0;
        thirdRadiusSq = 0;
        thirdInnerSq = 0;
        thirdHalfW = 0;
        thirdHalfH = 0;
        thirdEngaged = false;
        // This copy order is the order applyCodesDefault reads ids back.
        int n = 0;
        for (int i = 0; i < defaultButtons.length; i++) {
            outButtonNames[n][0] = defaultButtons[i][0];
            outButtonNames[n][1] = defaultButtons[i][1];
            n++;
        }

        for (int i = 0; i < dpadButtons.length; i++) {
            outButtonNames[n][0] = dpadButtons[i][0];
            outButtonNames[n][1] = dpadButtons[i][1];
            n++;
        }

        for (int i = 0; i < rightAreas.length; i++) {
            outButtonNames[n][0] = rightAreas[i][0];
            outButtonNames[n][1] = rightAreas[i][1];
            n++;
        }

        for (int i = 0; i < leftAreaDirections.length; i++) {
            outButtonNames[n][0] = leftAreaDirections[i][0];
            outButtonNames[n][1] = leftAreaDirections[i][1];
            n++;
        }

        for (int i = 0; i < rightAreaDirections.length; i++) {
            outButtonNames[n][0] = rightAreaDirections[i][0];
            outButtonNames[n][1] = rightAreaDirections[i][1];
            n++;
        }

        return n;

    }

    /**
     * Same reset as loadLayoutDefault, in layout mode 0, but with the 11 full buttons, for 33 rows
     * in all. Pair it with applyCodesFull.
     */
    public static int loadLayoutFull(android.support.v4.app.FragmentActivity host, android.support.v4.app.FragmentActivity context,
            ViewGroup root, View anchor, String[][] outButtonNames) {
        touchActive = 0;
        hostContext = host;
        gameContext = context;
        rootView = root;
        anchorView = anchor;
        layoutMode = 0;
        centerX = 0;
        centerY = 0;
        outerRadiusSq = 0;
        deadZoneSq = 0;
        leftStickX = 0;
        leftStickY = 0;
        leftCenterX = 0;
        leftCenterY = 0;
        leftMinX = 0;
        leftMinY = 0;
        leftMaxX = 0;
        leftMaxY = 0;
        leftRadiusSq = 0;
        leftInnerSq = 0;
        leftHalfW = 0;
        leftHalfH = 0;
        leftEngaged = false;
        rightStickX = 0;
        rightStickY = 0;
        rightCenterX = 0;
        rightCenterY = 0;
        rightMinX = 0;
        rightMinY = 0;
        rightMaxX = 0;
        rightMaxY = 0;
        rightRadiusSq = 0;
        rightInnerSq = 0;
        rightHalfW = 0;
        rightHalfH = 0;
        rightEngaged = false;
        thirdStickX = 0;
        thirdStickY = 0;
        thirdCenterX = 0;
        thirdCenterY = 0;
        thirdMinX = 0;
        thirdMinY = 0;
        thirdMaxX = 0;
        thirdMaxY = 0;
        thirdRadiusSq = 0;
        thirdInnerSq = 0;
        thirdHalfW = 0;
        thirdHalfH = 0;
        thirdEngaged = false;
        int resIdx = 0;
        for (int i = 0; i < fullButtons.length; i++) {
            outButtonNames[resIdx][0] = fullButtons[i][0];
            outButtonNames[resIdx][1] = fullButtons[i][1];
            resIdx++;
        }

        for (int i = 0; i < dpadButtons.length; i++) {
            outButtonNames[resIdx][0] = dpadButtons[i][0];
            outButtonNames[resIdx][1] = dpadButtons[i][1];
            resIdx++;
        }
        for (int i = 0; i < rightAreas.length; i++) {
            outButtonNames[resIdx][0] = rightAreas[i][0];
            outButtonNames[resIdx][1] = rightAreas[i][1];
            resIdx++;
        }
        for (int i = 0; i < leftAreaDirections.length; i++) {
            outButtonNames[resIdx][0] = leftAreaDirections[i][0];
            outButtonNames[resIdx][1] = leftAreaDirections[i][1];
            resIdx++;
        }
        for (int i = 0; i < rightAreaDirections.length; i++) {
            outButtonNames[resIdx][0] = rightAreaDirections[i][0];
            outButtonNames[resIdx][1] = rightAreaDirections[i][1];
            resIdx++;
        }
        return resIdx;

    }

    /**
     * Same reset with default buttons, d-pad, both areas and the left arrows only, for 24 rows.
     * Pair it with applyCodesAlt, which gives the buttons altCodes.
     */
    public static int loadLayoutAlt(android.support.v4.app.FragmentActivity host, android.support.v4.app.FragmentActivity context,
            ViewGroup root, View anchor, String[][] outButtonNames) {
        touchActive = 0;
        hostContext = host;
        gameContext = context;
        rootView = root;
        anchorView = anchor;
        layoutMode = 0;
        centerX = 0;
        centerY = 0;
        outerRadiusSq = 0;
        deadZoneSq = 0;
        leftStickX = 0;
        leftStickY = 0;
        leftCenterX = 0;
        leftCenterY = 0;
        leftMinX = 0;
        leftMinY = 0;
        leftMaxX = 0;
        leftMaxY = 0;
        leftRadiusSq = 0;
        leftInnerSq = 0;
        leftHalfW = 0;
        leftHalfH = 0;
        leftEngaged = false;
        rightStickX = 0;
        rightStickY = 0;
        rightCenterX = 0;
        rightCenterY = 0;
        rightMinX = 0;
        rightMinY = 0;
        rightMaxX = 0;
        rightMaxY = 0;
        rightRadiusSq = 0;
        rightInnerSq = 0;
        rightHalfW = 0;
        rightHalfH = 0;
        rightEngaged = false;
        thirdStickX = 0;
        thirdStickY = 0;
        thirdCenterX = 0;
        thirdCenterY = 0;
        thirdMinX = 0;
        thirdMinY = 0;
        thirdMaxX = 0;
        thirdMaxY = 0;
        thirdRadiusSq = 0;
        thirdInnerSq = 0;
        thirdHalfW = 0;
        thirdHalfH = 0;
        thirdEngaged = false;
        int n = 0;
        for (int i = 0; i < defaultButtons.length; i++) {
            outButtonNames[n][0] = defaultButtons[i][0];
            outButtonNames[n][1] = defaultButtons[i][1];
            n++;
        }

        for (int i = 0; i < dpadButtons.length; i++) {
            outButtonNames[n][0] = dpadButtons[i][0];
            outButtonNames[n][1] = dpadButtons[i][1];
            n++;
        }

        for (int i = 0; i < rightAreas.length; i++) {
            outButtonNames[n][0] = rightAreas[i][0];
            outButtonNames[n][1] = rightAreas[i][1];
            n++;
        }

        for (int i = 0; i < leftAreaDirections.length; i++) {
            outButtonNames[n][0] = leftAreaDirections[i][0];
            outButtonNames[n][1] = leftAreaDirections[i][1];
            n++;
        }

        return n;
    }

    /**
     * Selects floating sticks with layoutMode 1 and also clears a latched toggle, the only loader
     * that does. It copies 11 menu buttons and the 3 area backgrounds, 14 rows in all, which
     * applyCodesMenu reads back.
     */
    public static int loadLayoutMenu(android.support.v4.app.FragmentActivity host, android.support.v4.app.FragmentActivity context,
            ViewGroup root, View anchor, String[][] outButtonNames) {
        touchActive = 0;
        toggleHeld = false;
        hostContext = host;
        gameContext = context;
        rootView = root;
        anchorView = anchor;
        layoutMode = 1;
        centerX = 0;
        centerY = 0;
        outerRadiusSq = 0;
        deadZoneSq = 0;
        leftStickX = 0;
        leftStickY = 0;
        leftCenterX = 0;
        leftCenterY = 0;
        leftMinX = 0;
        leftMinY = 0;
        leftMaxX = 0;
        leftMaxY = 0;
        leftRadiusSq = 0;
        leftInnerSq = 0;
        leftHalfW = 0;
        leftHalfH = 0;
        leftEngaged = false;
        rightStickX = 0;
        rightStickY = 0;
        rightCenterX = 0;
        rightCenterY = 0;
        rightMinX = 0;
        rightMinY = 0;
        rightMaxX = 0;
        rightMaxY = 0;
        rightRadiusSq = 0;
        rightInnerSq = 0;
        rightHalfW = 0;
        rightHalfH = 0;
        rightEngaged = false;
        thirdStickX = 0;
        thirdStickY = 0;
        thirdCenterX = 0;
        thirdCenterY = 0;
        thirdMinX = 0;
        thirdMinY = 0;
        thirdMaxX = 0;
        thirdMaxY = 0;
        thirdRadiusSq = 0;
        thirdInnerSq = 0;
        thirdHalfW = 0;
        thirdHalfH = 0;
        thirdEngaged = false;
        int resIdx = 0;
        for (int i = 0; i < menuButtons.length; i++) {
            outButtonNames[resIdx][0] = menuButtons[i][0];
            outButtonNames[resIdx][1] = menuButtons[i][1];
            resIdx++;
        }
        for (int i = 0; i < rightAreaBackgrounds.length; i++) {
            outButtonNames[resIdx][0] = rightAreaBackgrounds[i][0];
            outButtonNames[resIdx][1] = rightAreaBackgrounds[i][1];
            resIdx++;
        }
        return resIdx;

    }

    /**
     * Same reset in mode 0. It copies 4 face buttons, the dummy and left areas and the 8 left
     * arrows, 14 rows in all, for applyCodesSub.
     */
    public static int loadLayoutSub(android.support.v4.app.FragmentActivity host, android.support.v4.app.FragmentActivity context,
            ViewGroup root, View anchor, String[][] outButtonNames) {
        touchActive = 0;
        hostContext = host;
        gameContext = context;
        rootView = root;
        anchorView = anchor;
        layoutMode = 0;
        centerX = 0;
        centerY = 0;
        outerRadiusSq = 0;
        deadZoneSq = 0;
        leftStickX = 0;
        leftStickY = 0;
        leftCenterX = 0;
        leftCenterY = 0;
        leftMinX = 0;
        leftMinY = 0;
        leftMaxX = 0;
        leftMaxY = 0;
        leftRadiusSq = 0;
        leftInnerSq = 0;
        leftHalfW = 0;
        leftHalfH = 0;
        leftEngaged = false;
        rightStickX = 0;
        rightStickY = 0;
        rightCenterX = 0;
        rightCenterY = 0;
        rightMinX = 0;
        rightMinY = 0;
        rightMaxX = 0;
        rightMaxY = 0;
        rightRadiusSq = 0;
        rightInnerSq = 0;
        rightHalfW = 0;
        rightHalfH = 0;
        rightEngaged = false;
        thirdStickX = 0;
        thirdStickY = 0;
        thirdCenterX = 0;
        thirdCenterY = 0;
        thirdMinX = 0;
        thirdMinY = 0;
        thirdMaxX = 0;
        thirdMaxY = 0;
        thirdRadiusSq = 0;
        thirdInnerSq = 0;
        thirdHalfW = 0;
        thirdHalfH = 0;
        thirdEngaged = false;
        int resIdx = 0;
        for (int i = 0; i < faceButtons.length; i++) {
            outButtonNames[resIdx][0] = faceButtons[i][0];
            outButtonNames[resIdx][1] = faceButtons[i][1];
            resIdx++;
        }
        for (int i = 0; i < dummyAreas.length; i++) {
            outButtonNames[resIdx][0] = dummyAreas[i][0];
            outButtonNames[resIdx][1] = dummyAreas[i][1];
            resIdx++;
        }
        for (int i = 0; i < leftAreaDirections.length; i++) {
            outButtonNames[resIdx][0] = leftAreaDirections[i][0];
            outButtonNames[resIdx][1] = leftAreaDirections[i][1];
            resIdx++;
        }
        return resIdx;
    }

    /**
     * Selects layoutMode 1 and copies the 11 subMenuButtons rows and the 4 d-pad arrows, 15 rows
     * in all, for applyCodesSide.
     */
    public static int loadLayoutSide(android.support.v4.app.FragmentActivity host, android.support.v4.app.FragmentActivity context,
            ViewGroup root, View anchor, String[][] outButtonNames) {
        touchActive = 0;
        hostContext = host;
        gameContext = context;
        rootView = root;
        anchorView = anchor;
        layoutMode = 1;
        centerX = 0;
        centerY = 0;
        outerRadiusSq = 0;
        deadZoneSq = 0;
        leftStickX = 0;
        leftStickY = 0;
        leftCenterX = 0;
        leftCenterY = 0;
        leftMinX = 0;
        leftMinY = 0;
        leftMaxX = 0;
        leftMaxY = 0;
        leftRadiusSq = 0;
        leftInnerSq = 0;
        leftHalfW = 0;
        leftHalfH = 0;
        leftEngaged = false;
        rightStickX = 0;
        rightStickY = 0;
        rightCenterX = 0;
        rightCenterY = 0;
        rightMinX = 0;
        rightMinY = 0;
        rightMaxX = 0;
        rightMaxY = 0;
        rightRadiusSq = 0;
        rightInnerSq = 0;
        rightHalfW = 0;
        rightHalfH = 0;
        rightEngaged = false;
        thirdStickX = 0;
        thirdStickY = 0;
        thirdCenterX = 0;
        thirdCenterY = 0;
        thirdMinX = 0;
        thirdMinY = 0;
        thirdMaxX = 0;
        thirdMaxY = 0;
        thirdRadiusSq = 0;
        thirdInnerSq = 0;
        thirdHalfW = 0;
        thirdHalfH = 0;
        thirdEngaged = false;
        int resIdx = 0;
        for (int i = 0; i < subMenuButtons.length; i++) {
            outButtonNames[resIdx][0] = subMenuButtons[i][0];
            outButtonNames[resIdx][1] = subMenuButtons[i][1];
            resIdx++;
        }

        for (int i = 0; i < dpadButtons.length; i++) {
            outButtonNames[resIdx][0] = dpadButtons[i][0];
            outButtonNames[resIdx][1] = dpadButtons[i][1];
            resIdx++;
        }

        return resIdx;
    }

    /**
     * Mode 0 with the 6 sideButtons rows only, for applyCodesMinimal.
     */
    public static int loadLayoutMinimal(android.support.v4.app.FragmentActivity host, android.support.v4.app.FragmentActivity context,
            ViewGroup root, View anchor, String[][] outButtonNames) {
        touchActive = 0;
        hostContext = host;
        gameContext = context;
        rootView = root;
        anchorView = anchor;
        layoutMode = 0;
        centerX = 0;
        centerY = 0;
        outerRadiusSq = 0;
        deadZoneSq = 0;
        leftStickX = 0;
        leftStickY = 0;
        leftCenterX = 0;
        leftCenterY = 0;
        leftMinX = 0;
        leftMinY = 0;
        leftMaxX = 0;
        leftMaxY = 0;
        leftRadiusSq = 0;
        leftInnerSq = 0;
        leftHalfW = 0;
        leftHalfH = 0;
        leftEngaged = false;
        rightStickX = 0;
        rightStickY = 0;
        rightCenterX = 0;
        rightCenterY = 0;
        rightMinX = 0;
        rightMinY = 0;
        rightMaxX = 0;
        rightMaxY = 0;
        rightRadiusSq = 0;
        rightInnerSq = 0;
        rightHalfW = 0;
        rightHalfH = 0;
        rightEngaged = false;
        thirdStickX = 0;
        thirdStickY = 0;
        thirdCenterX = 0;
        thirdCenterY = 0;
        thirdMinX = 0;
        thirdMinY = 0;
        thirdMaxX = 0;
        thirdMaxY = 0;
        thirdRadiusSq = 0;
        thirdInnerSq = 0;
        thirdHalfW = 0;
        thirdHalfH = 0;
        thirdEngaged = false;
        int resIdx = 0;

        for (int i = 0; i < sideButtons.length; i++) {
            outButtonNames[resIdx][0] = sideButtons[i][0];
            outButtonNames[resIdx][1] = sideButtons[i][1];
            resIdx++;
        }

        return resIdx;
    }

    /**
     * resourceIds must hold the resolved ids in exactly the order loadLayoutDefault wrote the
     * names. All pointer state is cleared without sending any release message.
     */
    public static void applyCodesDefault(int[] resourceIds) {
        for (int i = 0; i < dpadState.length; i++) {
            dpadState[i] = DPAD_OUT;
        }
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = -1;
        }
        for (int i = 0; i < analogLeftState.length; i++) {
            analogLeftState[i][0] = INVALID;
            analogLeftState[i][1] = INVALID;
        }
        for (int i = 0; i < analogRightState.length; i++) {
            analogRightState[i][0] = INVALID;
            analogRightState[i][1] = INVALID;
        }

        for (int i = 0; i < analogThirdState.length; i++) {
            analogThirdState[i][0] = INVALID;
            analogThirdState[i][1] = INVALID;
        }

        // From here on the ids are read in the same order loadLayoutDefault wrote the names, so
        // resIdx counts through all 32.
        buttonCount = defaultButtons.length;
        int resIdx = 0;
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[resIdx] = new ViewBounds(resourceIds[i], defaultCodes[i]);
            resIdx++;
        }

        for (int i = 0; i < dpadButtons.length; i++) {
            dpadIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        for (int i = 0; i < rightAreas.length; i++) {
            rightAreaIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        for (int i = 0; i < leftAreaDirections.length; i++) {
            leftDirIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        for (int i = 0; i < rightAreaDirections.length; i++) {
            rightDirIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        // A center Y of 0 makes measureLayout measure that area again.
        centerY = 0;
        rightCenterY = 0;
        // 1 keeps the third area unmeasured, so its box stays at the origin and its radii stay 0.
        thirdCenterY = 1;
        leftCenterY = 0;

    }

    /**
     * Pairs with loadLayoutAlt and reads 24 ids: the default buttons with altCodes, d-pad, both
     * areas and the left arrows. Pointer state is reset without sending releases. Only the d-pad
     * and the left area are left for measuring.
     */
    public static void applyCodesAlt(int[] resourceIds) {
        for (int i = 0; i < dpadState.length; i++) {
            dpadState[i] = DPAD_OUT;
        }
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = -1;
        }

        for (int i = 0; i < analogLeftState.length; i++) {
            analogLeftState[i][0] = INVALID;
            analogLeftState[i][1] = INVALID;
        }

        for (int i = 0; i < analogRightState.length; i++) {
            analogRightState[i][0] = INVALID;
            analogRightState[i][1] = INVALID;
        }

        for (int i = 0; i < analogThirdState.length; i++) {
            analogThirdState[i][0] = INVALID;
            analogThirdState[i][1] = INVALID;
        }
        buttonCount = defaultButtons.length;
        int resIdx = 0;
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[resIdx] = new ViewBounds(resourceIds[i], altCodes[i]);
            resIdx++;
        }

        for (int i = 0; i < dpadButtons.length; i++) {
            dpadIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        for (int i = 0; i < rightAreas.length; i++) {
            rightAreaIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        for (int i = 0; i < leftAreaDirections.length; i++) {
            leftDirIds[i] = resourceIds[resIdx];
            resIdx++;
        }
        centerY = 0;
        // 1 keeps measureLayout off the right area, so its box stays at the origin.
        rightCenterY = 1;
        thirdCenterY = 1;
        leftCenterY = 0;

    }

    /**
     * Pairs with loadLayoutSub and reads 14 ids: 4 face buttons, the dummy and left areas in
     * rightAreaIds slots 0 and 1, and the 8 left arrows. Only the left area is left for measuring.
     * The d-pad and right area keep zero radii and boxes, so touches elsewhere on screen do not
     * land on them.
     */
    public static void applyCodesSub(int[] resourceIds) {
        for (int i = 0; i < dpadState.length; i++) {
            dpadState[i] = DPAD_OUT;
        }
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = -1;
        }
        for (int i = 0; i < analogLeftState.length; i++) {
            analogLeftState[i][0] = INVALID;
            analogLeftState[i][1] = INVALID;
        }
        for (int i = 0; i < analogRightState.length; i++) {
            analogRightState[i][0] = INVALID;
            analogRightState[i][1] = INVALID;
        }

        for (int i = 0; i < analogThirdState.length; i++) {
            analogThirdState[i][0] = INVALID;
            analogThirdState[i][1] = INVALID;
        }
        buttonCount = faceButtons.length;
        int resIdx = 0;
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[resIdx] = new ViewBounds(resourceIds[i], faceCodes[i]);
            resIdx++;
        }

        for (int i = 0; i < dummyAreas.length; i++) {
            rightAreaIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        for (int i = 0; i < leftAreaDirections.length; i++) {
            leftDirIds[i] = resourceIds[resIdx];
            resIdx++;
        }
        // 1 on the d-pad keeps its zero radius, so directionCode gives DPAD_OUT for touches away
        // from its stored center.
        centerY = 1;
        rightCenterY = 1;
        thirdCenterY = 1;
        leftCenterY = 0;

    }

    /**
     * Pairs with loadLayoutFull and reads 33 ids. The d-pad, right area and left area are
     * measured; the third area is not.
     */
    public static void applyCodesFull(int[] resourceIds) {
        for (int i = 0; i < dpadState.length; i++) {
            dpadState[i] = DPAD_OUT;
        }
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = -1;
        }
        for (int i = 0; i < analogLeftState.length; i++) {
            analogLeftState[i][0] = INVALID;
            analogLeftState[i][1] = INVALID;
        }
        for (int i = 0; i < analogRightState.length; i++) {
            analogRightState[i][0] = INVALID;
            analogRightState[i][1] = INVALID;
        }

        for (int i = 0; i < analogThirdState.length; i++) {
            analogThirdState[i][0] = INVALID;
            analogThirdState[i][1] = INVALID;
        }
        buttonCount = fullButtons.length;
        int resIdx = 0;
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[resIdx] = new ViewBounds(resourceIds[i], fullCodes[i]);
            resIdx++;
        }

        for (int i = 0; i < dpadButtons.length; i++) {
            dpadIds[i] = resourceIds[resIdx];
            resIdx++;
        }
        for (int i = 0; i < rightAreas.length; i++) {
            rightAreaIds[i] = resourceIds[resIdx];
            resIdx++;
        }
        for (int i = 0; i < leftAreaDirections.length; i++) {
            leftDirIds[i] = resourceIds[resIdx];
            resIdx++;
        }

        for (int i = 0; i < rightAreaDirections.length; i++) {
            rightDirIds[i] = resourceIds[resIdx];
            resIdx++;
        }
        centerY = 0;
        rightCenterY = 0;
        thirdCenterY = 1;
        leftCenterY = 0;

    }

    /**
     * Pairs with loadLayoutMenu and reads 14 ids: 11 buttons and all three area backgrounds. Every
     * stick area is measured and the d-pad is not. With layoutMode 1 the sticks float and no arrow
     * views are changed.
     */
    public static void applyCodesMenu(int[] resourceIds) {
        for (int i = 0; i < dpadState.length; i++) {
            dpadState[i] = DPAD_OUT;
        }
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = -1;
        }
        for (int i = 0; i < analogLeftState.length; i++) {
            analogLeftState[i][0] = INVALID;
            analogLeftState[i][1] = INVALID;
        }
        for (int i = 0; i < analogRightState.length; i++) {
            analogRightState[i][0] = INVALID;
            analogRightState[i][1] = INVALID;
        }

        for (int i = 0; i < analogThirdState.length; i++) {
            analogThirdState[i][0] = INVALID;
            analogThirdState[i][1] = INVALID;
        }

        buttonCount = menuButtons.length;
        int resIdx = 0;
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[resIdx] = new ViewBounds(resourceIds[i], menuCodes[i]);
            resIdx++;
        }

        for (int i = 0; i < rightAreaBackgrounds.length; i++) {
            rightAreaIds[i] = resourceIds[resIdx];
            resIdx++;
        }
        // The d-pad stays at radius 0, while all three stick areas are measured.
        centerY = 1;
        rightCenterY = 0;
        thirdCenterY = 0;
        leftCenterY = 0;

    }

    /**
     * Pairs with loadLayoutSide and reads 15 ids: 11 buttons with sideCodes and the 4 d-pad
     * arrows. Only the d-pad is left for measuring.
     */
    public static void applyCodesSide(int[] resourceIds) {
        for (int i = 0; i < dpadState.length; i++) {
            dpadState[i] = DPAD_OUT;
        }
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = -1;
        }
        for (int i = 0; i < analogLeftState.length; i++) {
            analogLeftState[i][0] = INVALID;
            analogLeftState[i][1] = INVALID;
        }
        for (int i = 0; i < analogRightState.length; i++) {
            analogRightState[i][0] = INVALID;
            analogRightState[i][1] = INVALID;
        }

        for (int i = 0; i < analogThirdState.length; i++) {
            analogThirdState[i][0] = INVALID;
            analogThirdState[i][1] = INVALID;
        }

        buttonCount = subMenuButtons.length;
        int resIdx = 0;
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[resIdx] = new ViewBounds(resourceIds[i], sideCodes[i]);
            resIdx++;
        }
        for (int i = 0; i < dpadButtons.length; i++) {
            dpadIds[i] = resourceIds[resIdx];
            resIdx++;
        }
        centerY = 0;
        rightCenterY = 1;
        thirdCenterY = 1;
        leftCenterY = 1;

    }

    /**
     * Pairs with loadLayoutMinimal and reads only 6 button ids with minimalCodes. Only the d-pad
     * circle is left for measuring, and only when measureLayout receives a view for it.
     */
    public static void applyCodesMinimal(int[] resourceIds) {
        for (int i = 0; i < dpadState.length; i++) {
            dpadState[i] = DPAD_OUT;
        }
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = -1;
        }
        for (int i = 0; i < analogLeftState.length; i++) {
            analogLeftState[i][0] = INVALID;
            analogLeftState[i][1] = INVALID;
        }
        for (int i = 0; i < analogRightState.length; i++) {
            analogRightState[i][0] = INVALID;
            analogRightState[i][1] = INVALID;
        }
        for (int i = 0; i < analogThirdState.length; i++) {
            analogThirdState[i][0] = INVALID;
            analogThirdState[i][1] = INVALID;
        }

        buttonCount = sideButtons.length;
        int resIdx = 0;
        for (int i = 0; i < buttonCount; i++) {
            buttonRegions[resIdx] = new ViewBounds(resourceIds[i], minimalCodes[i]);
            resIdx++;
        }

        centerY = 0;
        rightCenterY = 1;
        thirdCenterY = 1;
        leftCenterY = 1;

    }

    /**
     * Takes a new finger and binds it to the first control it hits. Ids of 12 and above are
     * dropped without any message. Non-native touches, and native ones that hit nothing, become a
     * plain touch {x, y, 1} on message 3.
     */
    private static void handlePointerDown(int x, int y, int index,
            boolean isNative) {
        Logger.log("handleOnScreenGamepadDown");
        lastInputTime = System.currentTimeMillis();

        // The per-pointer arrays have 12 slots.
        if (index < 12) {
            if (isNative) {
                int code = directionCode(x, y);

                // A dead-zone landing counts too: a finger on the d-pad center sends {DPAD_CENTER,
                // 1} and binds the pointer to the d-pad.
                if (code >= DPAD_CENTER) {
                    Logger.log("handleOnScreenGamepadDown DPAD_CENTER");
                    setDpadEnabled(code, false);

                    Bundle sendBundle1 = new Bundle();
                    int[] sendValue = { code, 1 };
                    sendBundle1.putIntArray("sendValue", sendValue);
                    Message message = handler.obtainMessage(1);
                    message.setData(sendBundle1);
                    handler.sendMessage(message);
                    dpadState[index] = code;
                    vibrate();
                    return;
                }

                // Stick areas are tested after the d-pad, so where they overlap the d-pad takes
                // the touch.
                int analogCode = analogDirection(x, y);
                if (analogCode >= ANALOG_LEFT_CENTER) {
                    Logger.log("handleOnScreenGamepadDown ANALOGL_CENTER");
                    if (layoutMode == 0)
                        setRegionEnabled(analogCode, false);
                    // A dead-zone landing sends no stick value and records nothing, so later moves
                    // are not clamped for this pointer. In layout mode 1 a landing in the left
                    // dead zone still presses button code 7.
                    if (ANALOG_CENTER >= analogCode) {
                        if (layoutMode == 1 && analogCode == ANALOG_LEFT_CENTER) {
                            Bundle sendBundle5 = new Bundle();
                            int[] sendInitValue5 = { 7, 1 };
                            sendBundle5.putIntArray("sendValue", sendInitValue5);
                            Message message5 = handler.obtainMessage(2);
                            message5.setData(sendBundle5);
                            handler.sendMessage(message5);
                        }
                        return;
                    }

                    // Keeps only the area flags. A point inside overlapping boxes can run more
                    // than one of the branches below.
                    analogCode &= 0xff00;
                    if (0 != (analogCode & ANALOG_RIGHT_L)) {
                        // In mode 1 the finger sets the new origin, and nothing is sent or
                        // recorded yet; later moves are measured from this point.
                        if (layoutMode == 1) {
                            rightStickX = x;
                            rightStickY = y;
                            return;
                        }
                        // In mode 0 the offset from the area center is scaled by 65535 divided by
                        // padx, about a quarter of the area width. See measureLayout for a worked
                        // example.
                        int px = x - rightCenterX;
                        int py = y - rightCenterY;
                        int padx = rightCenterX - rightMinX - rightHalfW;
                        int pady = rightCenterY - rightMinY - rightHalfH;
                        int sx = 65535 * px / padx;
                        int sy = 65535 * py / pady;

                        Bundle sendRightBundle = new Bundle();
                        int[] sendRightValue = { sx, sy };
                        sendRightBundle.putIntArray("sendValue",
                                sendRightValue);
                        Message messageRight = handler.obtainMessage(6);
                        messageRight.setData(sendRightBundle);
                        handler.sendMessage(messageRight);
                        rightEngaged = true;
                        analogRightState[index][0] = sx;
                        analogRightState[index][1] = sy;
                    }
                    // The third area mirrors the right one and also reports on message 6.
                    if (0 != (analogCode & ANALOG_THIRD_L)) {
                        if (layoutMode == 1) {
                            thirdStickX = x;
                            thirdStickY = y;
                            return;
                        }
                        int px = x - thirdCenterX;
                        int py = y - thirdCenterY;
                        int padx = thirdCenterX - thirdMinX - thirdHalfW;
                        int pady = thirdCenterY - thirdMinY - thirdHalfH;
                        int sx = 65535 * px / padx;
                        int sy = 65535 * py / pady;

                        Bundle sendRightBundle = new Bundle();
                        int[] sendRightValue = { sx, sy };
                        sendRightBundle.putIntArray("sendValue",
                                sendRightValue);
                        Message messageRight = handler.obtainMessage(6);
                        messageRight.setData(sendRightBundle);
                        handler.sendMessage(messageRight);
                        thirdEngaged = true;
                        analogThirdState[index][0] = sx;
                        analogThirdState[index][1] = sy;
                    }
                    // In mode 1 a landing on the left area also presses button code 7.
                    // handlePointerUp's left branches send the matching release.
                    if (0 != (analogCode & ANALOG_LEFT_L)) {
                        if (layoutMode == 1) {
                            leftStickX = x;
                            leftStickY = y;
                            Bundle sendBundle5 = new Bundle();
                            int[] sendInitValue5 = { 7, 1 };
                            sendBundle5.putIntArray("sendValue", sendInitValue5);
                            Message message5 = handler.obtainMessage(2);
                            message5.setData(sendBundle5);
                            handler.sendMessage(message5);
                            return;
                        }
                        int px = x - leftCenterX;
                        int py = y - leftCenterY;
                        int padx = leftCenterX - leftMinX - leftHalfW;
                        int pady = leftCenterY - leftMinY - leftHalfH;
                        int sx = 65535 * px / padx;
                        int sy = 65535 * py / pady;

                        Bundle sendLeftBundle = new Bundle();
                        int[] sendLeftValue = { sx, sy };
                        sendLeftBundle.putIntArray("sendValue", sendLeftValue);
                        Message messageLeft = handler.obtainMessage(5);
                        messageLeft.setData(sendLeftBundle);
                        handler.sendMessage(messageLeft);
                        leftEngaged = true;
                        analogLeftState[index][0] = sx;
                        analogLeftState[index][1] = sy;
                    }
                    return;
                }

                // Buttons come last, after the d-pad and the stick areas.
                int gameButtonIndex = findButtonIndex(x, y);
                if (gameButtonIndex >= 0) {
                    Logger.log("handleOnScreenGamepadDown getGamebuttonIndex");
                    setButtonEnabled(gameButtonIndex, false);
                    Bundle sendBundle2 = new Bundle();
                    int[] sendValue2 = {
                            buttonRegions[gameButtonIndex].getIndex(), 1 };
                    sendBundle2.putIntArray("sendValue", sendValue2);
                    // The Integer.MAX_VALUE button sends message 7 and then releases every held
                    // input. Its own slot is recorded after that, so it is not cleared by the
                    // release.
                    if (sendValue2[0] == Integer.MAX_VALUE) {
                        Message message = handler.obtainMessage(7);
                        message.setData(sendBundle2);
                        handler.sendMessage(message);
                        releaseAllInputs();
                    } else {
                        Message message = handler.obtainMessage(2);
                        message.setData(sendBundle2);
                        handler.sendMessage(message);
                    }
                    buttonState[index] = gameButtonIndex;
                    vibrate();
                    return;
                }
            }
            // A plain touch is sent with down set to 1.
            Logger.log("handleOnScreenGamepadDown else");
            Bundle sendBundle4 = new Bundle();
            int[] sendInitValue4 = { x, y, 1 };
            sendBundle4.putIntArray("sendValue", sendInitValue4);
            Message message4 = handler.obtainMessage(3);
            message4.setData(sendBundle4);
            handler.sendMessage(message4);

        }
    }

    /**
     * Updates whatever this pointer holds. A d-pad pointer keeps the d-pad for the whole gesture,
     * even outside the circle. Otherwise the point, clamped to the box of any stick this pointer
     * drives, goes through analogDirection, and a stick hit is handled before button state is
     * looked at. Anything left over becomes a plain move {x, y} on message 4.
     */
    private static void handlePointerMove(int x, int y, int index,
            boolean isNative) {
        lastInputTime = System.currentTimeMillis();

        if (index < 12) {
            if (isNative) {
                // The test uses this pointer's slot, so only the finger that pressed the d-pad
                // steers it.
                if (dpadState[index] >= DPAD_CENTER) {
                    int code = directionCode(x, y);
                    // A move into the dead zone or outside the circle sends {DPAD_CENTER, 0} on
                    // every such move event and parks the slot at DPAD_CENTER, so the finger keeps
                    // the d-pad and can press again.
                    if (code < 0) {
                        setDpadEnabled(code, true);

                        Bundle sendBundle6 = new Bundle();
                        int[] value = { DPAD_CENTER, 0 };
                        sendBundle6.putIntArray("sendValue", value);
                        Message message6 = handler.obtainMessage(1);
                        message6.setData(sendBundle6);
                        handler.sendMessage(message6);
                        dpadState[index] = DPAD_CENTER;
                        return;
                    }
                    // A new direction is sent only as a press; the old direction gets no separate
                    // release.
                    if (code != dpadState[index]) {
                        setDpadEnabled(code, false);

                        Bundle sendBundle6 = new Bundle();
                        int[] value = { code, 1 };
                        sendBundle6.putIntArray("sendValue", value);
                        Message message6 = handler.obtainMessage(1);
                        message6.setData(sendBundle6);
                        handler.sendMessage(message6);
                        // direction on
                        dpadState[index] = code;
                    }
                    return;
                }

                // Clamping keeps a dragging finger inside its area's box, so analogDirection keeps
                // placing it there instead of returning INVALID. The engaged flag is shared by all
                // pointers, and the slot check ties the clamp to this pointer.
                if (leftEngaged && analogLeftState[index][0] != INVALID) {
                    if (leftMinX > x)
                        x = leftMinX;
                    if (leftMinY > y)
                        y = leftMinY;
                    if (leftMaxX < x)
                        x = leftMaxX;
                    if (leftMaxY < y)
                        y = leftMaxY;
                }
                if (rightEngaged && analogRightState[index][0] != INVALID) {
                    if (rightMinX > x)
                        x = rightMinX;
                    if (rightMinY > y)
                        y = rightMinY;
                    if (rightMaxX < x)
                        x = rightMaxX;
                    if (rightMaxY < y)
                        y = rightMaxY;
                }
                if (thirdEngaged && analogThirdState[index][0] != INVALID) {
                    if (thirdMinX > x)
                        x = thirdMinX;
                    if (thirdMinY > y)
                        y = thirdMinY;
                    if (thirdMaxX < x)
                        x = thirdMaxX;
                    if (thirdMaxY < y)
                        y = thirdMaxY;
                }
                // The clamped point is classified again, so a drag can move across the area's
                // direction sectors.
                int analogCode = analogDirection(x, y);
                Logger.log("handleOnScreenGamepadUp analogValue = "
                        + Integer.toString(analogCode));
                if (analogCode >= ANALOG_LEFT_CENTER) {
                    if (layoutMode == 0) {
                        setRegionEnabled(analogCode, false);
                    }
                    // In the dead zone the last value stands and nothing is sent.
                    if (ANALOG_CENTER >= analogCode)
                        return;

                    analogCode &= 0xff00;
                    if (0 != (analogCode & ANALOG_RIGHT_L)) {
                        // Offsets run from the stick origin, which is the area center in mode 0
                        // and the landing point in mode 1. A message goes out only when the scaled
                        // pair changes.
                        int px = x - rightStickX;
                        int py = y - rightStickY;
                        int padx = rightCenterX - rightMinX - rightHalfW;
                        int pady = rightCenterY - rightMinY - rightHalfH;
                        int sx = 65535 * px / padx;
                        int sy = 65535 * py / pady;
                        if (sx != analogRightState[index][0]
                                || sy != analogRightState[index][1]) {
                            Bundle sendRightBundle8 = new Bundle();
                            int[] sendRightValue = { sx, sy };
                            sendRightBundle8.putIntArray("sendValue",
                                    sendRightValue);
                            Message messageRight8 = handler.obtainMessage(6);
                            messageRight8.setData(sendRightBundle8);
                            handler.sendMessage(messageRight8);
                            analogRightState[index][0] = sx;
                            analogRightState[index][1] = sy;
                            rightEngaged = true;
                        }
                    }
                    if (0 != (analogCode & ANALOG_THIRD_L)) {
                        int px = x - thirdStickX;
                        int py = y - thirdStickY;
                        int padx = thirdCenterX - thirdMinX - thirdHalfW;
                        int pady = thirdCenterY - thirdMinY - thirdHalfH;
                        int sx = 65535 * px / padx;
                        int sy = 65535 * py / pady;
                        if (sx != analogThirdState[index][0]
                                || sy != analogThirdState[index][1]) {
                            Bundle sendRightBundle8 = new Bundle();
                            int[] sendRightValue = { sx, sy };
                            sendRightBundle8.putIntArray("sendValue",
                                    sendRightValue);
                            Message messageRight8 = handler.obtainMessage(6);
                            messageRight8.setData(sendRightBundle8);
                            handler.sendMessage(messageRight8);
                            analogThirdState[index][0] = sx;
                            analogThirdState[index][1] = sy;
                            thirdEngaged = true;
                        }
                    }
                    if (0 != (analogCode & ANALOG_LEFT_L)) {
                        int px = x - leftStickX;
                        int py = y - leftStickY;
                        int padx = leftCenterX - leftMinX - leftHalfW;
                        int pady = leftCenterY - leftMinY - leftHalfH;
                        int sx = 65535 * px / padx;
                        int sy = 65535 * py / pady;
                        // Left is checked last, so this early return skips nothing.
                        if (sx == analogLeftState[index][0]
                                && sy == analogLeftState[index][1])
                            return;
                        Bundle sendLeftBundle8 = new Bundle();
                        int[] sendLeftValue = { sx, sy };
                        Logger.log("X value = " + Integer.toString(sx) + "Y value = "
                                + Integer.toString(sy));
                        sendLeftBundle8.putIntArray("sendValue", sendLeftValue);
                        Message messageLeft8 = handler.obtainMessage(5);
                        messageLeft8.setData(sendLeftBundle8);
                        handler.sendMessage(messageLeft8);
                        analogLeftState[index][0] = sx;
                        analogLeftState[index][1] = sy;
                        leftEngaged = true;
                    }
                    return;
                }

                // A held button slid onto another region, or off all of them, is released through
                // handlePointerUp. At this point that method finds no stick or d-pad hold and
                // takes its button branch. handlePointerDown then classifies the point from
                // scratch, and may bind it to the d-pad.
                if (buttonState[index] >= 0) {
                    int gameButtonIndex = findButtonIndex(x, y);
                    if (gameButtonIndex != buttonState[index]) {
                        handlePointerUp(x, y, index, isNative);
                        if (gameButtonIndex >= 0) {
                            handlePointerDown(x, y, index, isNative);
                        }
                    }
                    return;
                }
            }
            // Plain moves carry only the coordinates.
            Bundle sendBundle9 = new Bundle();
            int[] sendValue10 = { x, y };
            sendBundle9.putIntArray("sendValue", sendValue10);
            Message message9 = handler.obtainMessage(4);
            message9.setData(sendBundle9);
            handler.sendMessage(message9);
        }
    }

    /**
     * Releases what this pointer holds, checking in order: the recorded left, right and third
     * stick slots, then a stick area under the lift point, then the d-pad, then a held button.
     * Each branch returns, so one lift releases one thing. Anything else becomes a plain {x, y, 0}
     * on message 3.
     */
    private static void handlePointerUp(int x, int y, int index,
            boolean isNative) {
        Logger.log("handleOnScreenGamepadUp");
        lastInputTime = System.currentTimeMillis();
        if (index < 12) {
            if (isNative) {
                // A left release sends button code 7 up, waits 100 ms on the calling thread, and
                // then centers the left stick with {0, 0}.
                if (analogLeftState[index][0] != INVALID) {
                    Logger.log("handleOnScreenGamepadUp analoglflag");
                    if (layoutMode == 0)
                        setRegionEnabled(ANALOG_LEFT_L, true);

                    Bundle sendBundle5 = new Bundle();
                    int[] sendInitValue5 = { 7, 0 };
                    sendBundle5.putIntArray("sendValue", sendInitValue5);
                    Message message5 = handler.obtainMessage(2);
                    message5.setData(sendBundle5);
                    handler.sendMessage(message5);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // 何も処理しない
                    }

                    Bundle sendBundle6 = new Bundle();
                    int[] sendInitValue6 = { 0, 0 };
                    sendBundle6.putIntArray("sendValue", sendInitValue6);
                    Message message6 = handler.obtainMessage(5);
                    message6.setData(sendBundle6);
                    handler.sendMessage(message6);
                    leftEngaged = false;
                    analogLeftState[index][0] = INVALID;
                    analogLeftState[index][1] = INVALID;

                    return;
                } else if (analogRightState[index][0] != INVALID) {
                    Logger.log("handleOnScreenGamepadUp analogrflag");
                    if (layoutMode == 0)
                        setRegionEnabled(ANALOG_RIGHT_L, true);

                    Bundle sendBundle11 = new Bundle();
                    int[] sendInitValue11 = { 0, 0 };
                    sendBundle11.putIntArray("sendValue", sendInitValue11);
                    Message message11 = handler.obtainMessage(6);
                    message11.setData(sendBundle11);
                    handler.sendMessage(message11);
                    rightEngaged = false;
                    analogRightState[index][0] = INVALID;
                    analogRightState[index][1] = INVALID;

                    return;
                } else if (analogThirdState[index][0] != INVALID) {
                    Logger.log("handleOnScreenGamepadUp analogrflag");
                    if (layoutMode == 0)
                        setRegionEnabled(ANALOG_RIGHT_L, true);

                    Bundle sendBundle11 = new Bundle();
                    int[] sendInitValue11 = { 0, 0 };
                    sendBundle11.putIntArray("sendValue", sendInitValue11);
                    Message message11 = handler.obtainMessage(6);
                    message11.setData(sendBundle11);
                    handler.sendMessage(message11);
                    thirdEngaged = false;
                    analogThirdState[index][0] = INVALID;
                    analogThirdState[index][1] = INVALID;

                    return;
                }

                // If no stick was recorded, a lift inside a stick area still zeroes that area,
                // checking right first, then third, then left. A lift in a dead zone returns
                // without sending anything.
                int analogCode = analogDirection(x, y);
                if (analogCode >= ANALOG_LEFT_CENTER) {
                    Logger.log("handleOnScreenGamepadUp ANALOGL_CENTER");

                    // Enabling only re-enables the arrows of the flagged areas; nothing is
                    // disabled.
                    if (layoutMode == 0)
                        setRegionEnabled(analogCode, true);

                    if (ANALOG_CENTER >= analogCode)
                        return;

                    analogCode &= 0xff00;
                    if (0 != (analogCode & ANALOG_RIGHT_L)) {
                        Bundle sendBundle8 = new Bundle();
                        int[] sendValue8 = { 0, 0 };
                        sendBundle8.putIntArray("sendValue", sendValue8);
                        Message message8 = handler.obtainMessage(6);
                        message8.setData(sendBundle8);
                        handler.sendMessage(message8);
                        rightEngaged = false;
                        analogRightState[index][0] = INVALID;
                        analogRightState[index][1] = INVALID;
                        return;
                    } else if (0 != (analogCode & ANALOG_THIRD_L)) {
                        Bundle sendBundle8 = new Bundle();
                        int[] sendValue8 = { 0, 0 };
                        sendBundle8.putIntArray("sendValue", sendValue8);
                        Message message8 = handler.obtainMessage(6);
                        message8.setData(sendBundle8);
                        handler.sendMessage(message8);
                        thirdEngaged = false;
                        analogThirdState[index][0] = INVALID;
                        analogThirdState[index][1] = INVALID;
                        return;
                    } else if (0 != (analogCode & ANALOG_LEFT_L)) {
                        Bundle sendBundle5 = new Bundle();
                        int[] sendInitValue5 = { 7, 0 };
                        sendBundle5.putIntArray("sendValue", sendInitValue5);
                        Message message5 = handler.obtainMessage(2);
                        message5.setData(sendBundle5);
                        handler.sendMessage(message5);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // 何も処理しない
                        }

                        Bundle sendBundle6 = new Bundle();
                        int[] sendInitValue6 = { 0, 0 };
                        sendBundle6.putIntArray("sendValue", sendInitValue6);
                        Message message6 = handler.obtainMessage(5);
                        message6.setData(sendBundle6);
                        handler.sendMessage(message6);
                        leftEngaged = false;
                        analogLeftState[index][0] = INVALID;
                        analogLeftState[index][1] = INVALID;

                        return;
                    }
                }

                // A d-pad release sends {DPAD_CENTER, 0} and frees the slot.
                if (dpadState[index] >= DPAD_CENTER) {
                    Logger.log("handleOnScreenGamepadUp DPAD_CENTER");
                    setDpadEnabled(dpadState[index], true);

                    Bundle sendBundle3 = new Bundle();
                    int[] sendInitValue3 = { DPAD_CENTER, 0 };
                    sendBundle3.putIntArray("sendValue", sendInitValue3);
                    Message message3 = handler.obtainMessage(1);
                    message3.setData(sendBundle3);
                    handler.sendMessage(message3);
                    dpadState[index] = DPAD_OUT;
                    return;
                }

                else if (buttonState[index] >= 0) {
                    Logger.log("handleOnScreenGamepadUp gameButtonIndex");
                    setButtonEnabled(buttonState[index], true);
                    Bundle sendBundle4 = new Bundle();
                    int[] sendValue4 = {
                            buttonRegions[buttonState[index]].getIndex(), 0 };
                    // The Integer.MAX_VALUE button sends no release message.
                    if (sendValue4[0] != Integer.MAX_VALUE) {
                        // On its first lift a latching button keeps its view disabled, sets
                        // toggleHeld, keeps the slot and sends nothing. The next lift of a pointer
                        // holding it sends the release and frees the slot. With 0x70010006 the
                        // sequence is: touch, lift (still pressed), touch again, which sends
                        // another press, then lift (released).
                        if ((sendValue4[0] & 0xFFFF0000) == 0x70010000) {
                            if (toggleHeld == false) {
                                setButtonEnabled(buttonState[index], false);
                                toggleHeld = true;
                            } else {
                                // keyup
                                toggleHeld = false;
                                sendBundle4.putIntArray("sendValue", sendValue4);
                                Message message4 = handler.obtainMessage(2);
                                message4.setData(sendBundle4);
                                handler.sendMessage(message4);
                                buttonState[index] = -1;

                            }

                        } else {
                            sendBundle4.putIntArray("sendValue", sendValue4);
                            Message message4 = handler.obtainMessage(2);
                            message4.setData(sendBundle4);
                            handler.sendMessage(message4);
                            buttonState[index] = -1;
                        }
                    }

                    return;
                }
            }

            // A plain touch is sent with down set to 0.
            Logger.log("handleOnScreenGamepadUp else");
            Bundle sendBundle8 = new Bundle();
            int[] sendValue8 = { x, y, 0 };
            sendBundle8.putIntArray("sendValue", sendValue8);
            Message message8 = handler.obtainMessage(3);
            message8.setData(sendBundle8);
            handler.sendMessage(message8);

        }
    }

    /**
     * Re-enables all four arrows, then, when disabling, disables the arrows of the given direction
     * by dpadButtons position: 0 up, 1 down, 2 right, 3 left. Negative codes disable nothing. No
     * view is null-checked, so every dpadIds entry must resolve in rootView.
     */
    private static void setDpadEnabled(int direction, boolean enable) {
        for (int i = 0; i < dpadIds.length; i++) {
            ImageView dpadView = (ImageView) rootView.findViewById(dpadIds[i]);
            dpadView.setEnabled(true);
        }

        // Diagonals disable both of their arrows.
        if (!enable) {
            switch (direction) {
            case DPAD_RIGHT:
                // right arrow disabled
                ImageView rarrow = (ImageView) rootView
                        .findViewById(dpadIds[2]);
                rarrow.setEnabled(false);
                break;

            case DPAD_LEFT:
                // left arrow disabled
                ImageView larrow = (ImageView) rootView
                        .findViewById(dpadIds[3]);
                larrow.setEnabled(false);
                break;

            case DPAD_UP:
                // up_arrow disabled
                ImageView uarrow = (ImageView) rootView.findViewById(dpadIds[0]);
                uarrow.setEnabled(false);
                break;

            case DPAD_DOWN:
                // down_arrow disabled
                ImageView darrow = (ImageView) rootView.findViewById(dpadIds[1]);
                darrow.setEnabled(false);
                break;

            case DPAD_RIGHT_UP:
                // right and up arrows disabled
                uarrow = (ImageView) rootView.findViewById(dpadIds[0]);
                uarrow.setEnabled(false);
                rarrow = (ImageView) rootView.findViewById(dpadIds[2]);
                rarrow.setEnabled(false);
                break;

            case DPAD_RIGHT_DOWN:
                // right and down arrows disabled
                rarrow = (ImageView) rootView.findViewById(dpadIds[2]);
                rarrow.setEnabled(false);
                darrow = (ImageView) rootView.findViewById(dpadIds[1]);
                darrow.setEnabled(false);
                break;

            case DPAD_LEFT_UP:
                // left and up arrows disabled
                larrow = (ImageView) rootView.findViewById(dpadIds[3]);
                larrow.setEnabled(false);
                uarrow = (ImageView) rootView.findViewById(dpadIds[0]);
                uarrow.setEnabled(false);
                break;

            case DPAD_LEFT_DOWN:
                // left and down arrows disabled
                larrow = (ImageView) rootView.findViewById(dpadIds[3]);
                larrow.setEnabled(false);
                darrow = (ImageView) rootView.findViewById(dpadIds[1]);
                darrow.setEnabled(false);
                break;

            default:
                break;

            }
        }
    }

    /**
     * Uses the same scheme for the stick arrows. The high flags pick the left and/or right arrow
     * set to re-enable; when disabling, the low byte picks the arrow to disable in each picked
     * set. The third flag has no arrow set here. Views are null-checked only in the re-enable
     * pass, so disabling needs the arrow view to exist.
     */
    private static void setRegionEnabled(int direction, boolean enable) {
        int dirIndex = direction & 0x0000ff;
        if (0 != (direction & ANALOG_RIGHT_L)) {
            for (int i = 0; i < rightDirIds.length; i++) {
                ImageView imgview = (ImageView) rootView
                        .findViewById(rightDirIds[i]);
                if (imgview != null) {
                    imgview.setEnabled(true);
                }
            }
        }

        if (0 != (direction & ANALOG_LEFT_L)) {
            for (int i = 0; i < leftDirIds.length; i++) {
                ImageView imgview = (ImageView) rootView
                        .findViewById(leftDirIds[i]);
                if (imgview != null) {
                    imgview.setEnabled(true);
                }
            }
        }

        // With a code carrying both flags, from overlapping boxes, the same arrow index is
        // disabled in both sets.
        if (!enable) {
            switch (dirIndex) {
            case 0x0:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[0]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[0]);
                    arrowView.setEnabled(false);
                }
                break;

            case 0x01:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[1]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[1]);
                    arrowView.setEnabled(false);
                }
                break;

            case 0x02:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[2]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[2]);
                    arrowView.setEnabled(false);
                }
                break;

            case 0x03:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[3]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[3]);
                    arrowView.setEnabled(false);
                }
                break;
            case 0x04:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[4]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[4]);
                    arrowView.setEnabled(false);
                }
                break;
            case 0x05:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[5]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[5]);
                    arrowView.setEnabled(false);
                }
                break;
            case 0x06:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[6]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[6]);
                    arrowView.setEnabled(false);
                }
                break;
            case 0x07:
                if (0 != (direction & ANALOG_RIGHT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(rightDirIds[7]);
                    arrowView.setEnabled(false);
                }
                if (0 != (direction & ANALOG_LEFT_L)) {
                    ImageView arrowView = (ImageView) rootView
                            .findViewById(leftDirIds[7]);
                    arrowView.setEnabled(false);
                }
                break;
            default:
                break;
            }
        }
    }
}
