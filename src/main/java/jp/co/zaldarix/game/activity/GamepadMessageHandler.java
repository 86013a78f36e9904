/*
 * Turns numbered messages into native gamepad calls and on-screen gamepad layout changes. Each
 * message carries an int array under the bundle key "sendValue". Cases 1 to 6 read that array and
 * forward codes and values to GCGamePad, clamping stick axes first. Case 7 swaps between the main
 * and sub layouts. Case 10, which LocalSocketServerThread posts once it learns the game name,
 * picks the game's layout, stacks the surface, gamepad and menu views in rootView and binds button
 * resources through OnScreenGamepad. State is shared through StreamingModeActivity's static fields
 * and its current instance.
 */
package jp.co.zaldarix.game.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;

import jp.co.zaldarix.game.ff13.R;
import jp.co.zaldarix.game.gcdongle.GameSurfaceView;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.ralrerio.app.SharedApplication;

class GamepadMessageHandler extends Handler {

   /**
    * Dispatches on message.what; codes with no case do nothing. Cases 7 and 10 change views, so
    * this handler must run on the thread that owns those views.
    */
   public void handleMessage(Message message) {
      super.handleMessage(message);
      switch(message.what) {
         case 1:
            // Case 1: a second element of 0 forces the sent value to -1. For example, [5, 0] sends
            // (10000, -1) and [5, 1] sends (10000, 5). The bundle's array itself is changed.
            int[] buttonValues = message.getData().getIntArray("sendValue");
            if(buttonValues[1] == 0) {
               buttonValues[0] = -1;
            }

            GCGamePad.sendInput(10000, buttonValues[0]);
            return;
         case 2:
            int[] inputValues = message.getData().getIntArray("sendValue");
            // Case 2 forwards the pair unchanged as (code, value).
            GCGamePad.sendInput(inputValues[0], inputValues[1]);
            return;
         case 3:
            int[] mouseValues = message.getData().getIntArray("sendValue");
            // Case 3 sends the position pair only when both coordinates are non-negative, but it
            // sends the third element either way; [-1, 40, 1] sends only (258, 1).
            if(mouseValues[0] >= 0 && mouseValues[1] >= 0) {
               GCGamePad.sendMouse(256, mouseValues[0], 257, mouseValues[1]);
            }

            GCGamePad.sendInput(258, mouseValues[2]);
            return;
         case 4:
            int[] pointerValues = message.getData().getIntArray("sendValue");
            // Case 4 sends just the position and drops it without any call when either coordinate
            // is negative.
            if(pointerValues[0] >= 0 && pointerValues[1] >= 0) {
               GCGamePad.sendMouse(256, pointerValues[0], 257, pointerValues[1]);
               return;
            }
            break;
         case 5:
            int[] leftStick = message.getData().getIntArray("sendValue");
            // Stick axes are clamped to [-65535, 65535] before sending, so [70000, -80000] becomes
            // [65535, -65535]; values inside the range pass through unchanged.
            if(leftStick[0] > 65535) {
               leftStick[0] = 65535;
            }

            if(leftStick[0] < -65535) {
               leftStick[0] = -65535;
            }

            if(leftStick[1] > 65535) {
               leftStick[1] = 65535;
            }

            if(leftStick[1] < -65535) {
               leftStick[1] = -65535;
            }

            // X goes out with code 128 and Y with 129; case 6 does the same for the right stick
            // with 130 and 131.
            GCGamePad.sendInput(128, leftStick[0]);
            GCGamePad.sendInput(129, leftStick[1]);
            return;
         case 6:
            int[] rightStick = message.getData().getIntArray("sendValue");
            if(rightStick[0] > 65535) {
               rightStick[0] = 65535;
            }

            if(rightStick[0] < -65535) {
               rightStick[0] = -65535;
            }

            if(rightStick[1] > 65535) {
               rightStick[1] = 65535;
            }

            if(rightStick[1] < -65535) {
               rightStick[1] = -65535;
            }

            GCGamePad.sendInput(130, rightStick[0]);
            GCGamePad.sendInput(131, rightStick[1]);
            return;
         case 7:
            // Toggles between the main gamepad layout and the sub layout
            String[][] layoutEntries = new String[50][2];
            // needsLayout is raised before the flip. Then menuMode 0 loads the side codes and
            // shows the sub layout, and any other value loads the menu codes and shows the main
            // layout.
            StreamingModeActivity.current.needsLayout = true;
            if(StreamingModeActivity.current.menuMode == 0) {
               // The loader fills layoutEntries with [resource name, resource type] rows and
               // returns how many it filled; the array has room for 50 rows.
               int sideCount = OnScreenGamepad.loadLayoutSide(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.menuView, layoutEntries);
               int[] sideIds = new int[sideCount];

               for(int i = 0; i < sideCount; ++i) {
                  // getIdentifier returns 0 when no resource matches, so such a row reaches the
                  // apply step as 0.
                  sideIds[i] = StreamingModeActivity.current.getResources().getIdentifier(layoutEntries[i][0], layoutEntries[i][1], StreamingModeActivity.current.getPackageName());
               }

               OnScreenGamepad.applyCodesSide(sideIds);
               StreamingModeActivity.current.findViewById(R.id.gamepad_layout).setVisibility(View.INVISIBLE);
               StreamingModeActivity.current.findViewById(R.id.gamepad_layout_sub).setVisibility(View.VISIBLE);
               StreamingModeActivity.current.menuMode = 1;
               return;
            }

            // Both branches read from menuView rather than gamepadView; only the loader, the apply
            // step and the visible layout differ.
            int menuCount = OnScreenGamepad.loadLayoutMenu(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.menuView, layoutEntries);
            int[] menuIds = new int[menuCount];

            for(int i = 0; i < menuCount; ++i) {
               menuIds[i] = StreamingModeActivity.current.getResources().getIdentifier(layoutEntries[i][0], layoutEntries[i][1], StreamingModeActivity.current.getPackageName());
            }

            OnScreenGamepad.applyCodesMenu(menuIds);
            StreamingModeActivity.current.findViewById(R.id.gamepad_layout).setVisibility(View.VISIBLE);
            StreamingModeActivity.current.findViewById(R.id.gamepad_layout_sub).setVisibility(View.INVISIBLE);
            StreamingModeActivity.current.menuMode = 0;
            return;
         case 10:
            // Builds the on-screen gamepad for the game named by the server
            StreamingModeActivity.gameIndex = -1;
            // The lower-cased server name is compared with gameNames entries by exact equality, so
            // gameIndex stays -1 for any unlisted name. currentGameName must already be set, as
            // LocalSocketServerThread does before posting this message.
            String gameName = StreamingModeActivity.currentGameName.toLowerCase();

            for(int i = 0; i < StreamingModeActivity.gameNames.length; ++i) {
               if(StreamingModeActivity.gameNames[i].equals(gameName)) {
                  StreamingModeActivity.gameIndex = i;
                  break;
               }
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StreamingModeActivity.current.getApplicationContext());
            boolean useGamepadMode;
            // Index 6 always uses its own gamepad layout plus a separate "<name>_menu" layout, and
            // it restarts in menuMode 0. Every other index follows the gamepad-mode preference,
            // which defaults to true.
            if(StreamingModeActivity.gameIndex == 6) {
               // A menu view that onResume added before this message ran is replaced, not doubled.
               StreamingModeActivity.rootView.removeView(StreamingModeActivity.menuView);
               int menuLayoutId = StreamingModeActivity.current.getResources().getIdentifier(gameName + "_menu", "layout", StreamingModeActivity.current.getPackageName());
               StreamingModeActivity.menuView = StreamingModeActivity.current.getLayoutInflater().inflate(menuLayoutId, null);
               useGamepadMode = true;
               StreamingModeActivity.current.menuMode = 0;
            } else {
               useGamepadMode = preferences.getBoolean("streaming_gamepad_mode_checkbox_key", true);
            }

            int layoutId;
            if(useGamepadMode) {
               // Gamepad mode looks up a layout named after the game, otherwise "<name>_2"; a name
               // "abc" gives abc or abc_2. The lookup yields 0 when no such layout exists.
               layoutId = StreamingModeActivity.current.getResources().getIdentifier(gameName, "layout", StreamingModeActivity.current.getPackageName());
            } else {
               layoutId = StreamingModeActivity.current.getResources().getIdentifier(gameName + "_2", "layout", StreamingModeActivity.current.getPackageName());
            }

            StreamingModeActivity.current.gamepadMode = useGamepadMode;
            // A layout built by onResume before this message ran is replaced, not doubled.
            StreamingModeActivity.rootView.removeView(StreamingModeActivity.gamepadView);
            // With no matching layout, the generic streaming_gamepad layout and a fixed
            // touch-input name replace the per-game name built from currentGameName.
            if(layoutId != 0) {
               GCGamePad.setTouchInputName("SQEX " + StreamingModeActivity.currentGameName + ";" + "Android");
               StreamingModeActivity.gamepadView = StreamingModeActivity.current.getLayoutInflater().inflate(layoutId, null);
            } else {
               GCGamePad.setTouchInputName("sqexAndroid");
               StreamingModeActivity.gamepadView = StreamingModeActivity.current.getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
            }

            // rootView becomes the content view before its children are added. The surface view is
            // created only once and kept across later case-10 messages, so only the gamepad and
            // menu views are swapped.
            StreamingModeActivity.current.setContentView(StreamingModeActivity.rootView);
            if(StreamingModeActivity.dongleView == null) {
               StreamingModeActivity.dongleView = new GameSurfaceView(SharedApplication.getInstance().getApplicationContext());
               StreamingModeActivity.rootView.addView(StreamingModeActivity.dongleView);
            }

            // Later children draw above earlier ones, so the stack is the surface view, then the
            // gamepad, then, for index 6 only, the menu on top.
            StreamingModeActivity.rootView.addView(StreamingModeActivity.gamepadView);
            if(StreamingModeActivity.gameIndex == 6) {
               StreamingModeActivity.rootView.addView(StreamingModeActivity.menuView);
            }

            // Loader choice by gameIndex: 0 uses Alt, 3 Sub, and 7 to 9 Minimal. For the remaining
            // indexes, 4 or having no layout of its own uses Full, 6 uses Menu, and anything else
            // uses Default. An unknown game (-1) therefore gets Default with its own layout and
            // Full without one.
            String[][] gamepadEntries = new String[50][2];
            int entryCount;
            if(StreamingModeActivity.gameIndex == 0) {
               entryCount = OnScreenGamepad.loadLayoutAlt(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.gamepadView, gamepadEntries);
            } else if(StreamingModeActivity.gameIndex == 3) {
               entryCount = OnScreenGamepad.loadLayoutSub(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.gamepadView, gamepadEntries);
            } else if(StreamingModeActivity.gameIndex != 7 && StreamingModeActivity.gameIndex != 8 && StreamingModeActivity.gameIndex != 9) {
               if(StreamingModeActivity.gameIndex != 4 && layoutId != 0) {
                  if(StreamingModeActivity.gameIndex == 6) {
                     entryCount = OnScreenGamepad.loadLayoutMenu(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.gamepadView, gamepadEntries);
                  } else {
                     entryCount = OnScreenGamepad.loadLayoutDefault(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.gamepadView, gamepadEntries);
                  }
               } else {
                  entryCount = OnScreenGamepad.loadLayoutFull(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.gamepadView, gamepadEntries);
               }
            } else {
               entryCount = OnScreenGamepad.loadLayoutMinimal(StreamingModeActivity.current, StreamingModeActivity.current, StreamingModeActivity.rootView, StreamingModeActivity.gamepadView, gamepadEntries);
            }

            int[] resourceIds = new int[entryCount];

            for(int i = 0; i < entryCount; ++i) {
               // Rows become resource ids in the same order, and the apply step below must use the
               // code set that matches the loader chosen above.
               resourceIds[i] = StreamingModeActivity.current.getResources().getIdentifier(gamepadEntries[i][0], gamepadEntries[i][1], StreamingModeActivity.current.getPackageName());
            }

            // This choice mirrors the loader choice above, except that index 1 with its own layout
            // is loaded with Default but applies codes with applyCodesAlt; without one it is Full.
            if(StreamingModeActivity.gameIndex == 0 || StreamingModeActivity.gameIndex == 1 && layoutId != 0) {
               OnScreenGamepad.applyCodesAlt(resourceIds);
            } else if(StreamingModeActivity.gameIndex == 3) {
               OnScreenGamepad.applyCodesSub(resourceIds);
            } else if(StreamingModeActivity.gameIndex != 7 && StreamingModeActivity.gameIndex != 8 && StreamingModeActivity.gameIndex != 9) {
               if(StreamingModeActivity.gameIndex != 4 && layoutId != 0) {
                  if(StreamingModeActivity.gameIndex == 6) {
                     OnScreenGamepad.applyCodesMenu(resourceIds);
                  } else {
                     OnScreenGamepad.applyCodesDefault(resourceIds);
                  }
               } else {
                  OnScreenGamepad.applyCodesFull(resourceIds);
               }
            } else {
               OnScreenGamepad.applyCodesMinimal(resourceIds);
            }

            (new Timer("PauseButtonReleaseTimer", true)).schedule(new PauseButtonReleaseTask(this), 100L);
            // The daemon timer started just above raises needsLayout again about 100 ms later. The
            // show-gamepad preference, default true, then decides whether gamepad_layout is
            // visible.
            StreamingModeActivity.current.gamepadShown = preferences.getBoolean("streaming_gamepad_show_checkbox_key", true);
            RelativeLayout gamepadLayout = (RelativeLayout)StreamingModeActivity.current.findViewById(R.id.gamepad_layout);
            // A layout without a gamepad_layout view skips the visibility step entirely.
            if(gamepadLayout != null) {
               if(StreamingModeActivity.current.gamepadShown) {
                  gamepadLayout.setVisibility(View.VISIBLE);
               } else {
                  gamepadLayout.setVisibility(View.INVISIBLE);
               }

               // Index 6 starts with the sub layout hidden, matching the menuMode 0 set earlier.
               if(StreamingModeActivity.gameIndex == 6) {
                  StreamingModeActivity.current.findViewById(R.id.gamepad_layout_sub).setVisibility(View.INVISIBLE);
                  return;
               }
            }
         default:
      }
   }
}
