/*
 * Runs the whole start flow against a local StandInServer started through Portal, printing each
 * step to the console instead of asserting. It types the pairing code from a system property,
 * presses start, then polls for up to 60 seconds. The loop follows the next started activity into
 * StreamingModeActivity, stops early on any other activity, on a non-progress dialog, or once the
 * gamepad layout appears, and also ends quietly when the time runs out. The finally block stops
 * the gamepad, the streaming activity and the server in every case, including failures and
 * timeouts.
 */
package jp.ralrerio.pairing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.activity.StreamingSession;
import jp.co.zaldarix.game.ff13.R;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import stubs.StandInServer;

/**
 * Starts the app (see README): mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * -Dpairing.code=10006909 [-Dgame=name]. Not a test: its name is outside surefire's default patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Dialogs already printed, so each message appears only once across polling passes.
     */
    private final Set<Dialog> printed = new HashSet<>();

    @Test
    public void run() throws Exception {
        // Without -Dpairing.code the field is left empty.
        String code = System.getProperty("pairing.code", "");
        // Clears the static session state before the screens are built.
        StreamingSession.resetActivityState();
        // The game name comes from -Dgame, defaulting to "squareenixffxiii".
        StandInServer server = Portal.start(System.getProperty("game", "squareenixffxiii"), "10006909");
        server.setEcho(true);
        ActivityController<StreamingModeActivity> streaming = null;
        try {
            Activity screen = Robolectric.buildActivity(pairingActivity.class).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
            EditText field = screen.findViewById(R.id.pairing_code);
            field.setText(code);
            System.out.println("typed pairing code: " + code + ", the field holds " + field.getText() + ", pressed start");
            screen.findViewById(R.id.start_button).performClick();
            // Deadline of 60000 ms from pressing start. The loop ends quietly if nothing happens
            // by then.
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                // StreamingSession.idle(100) is called on each pass before dialogs and intents are
                // checked.
                StreamingSession.idle(100);
                boolean errorShown = printDialogs();
                // Each started intent is returned once, so every screen change is seen a single
                // time.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    System.out.println("screen: " + next.getComponent().getClassName() + " " + next.getExtras());
                    // Any screen other than StreamingModeActivity ends the run; only that one is
                    // followed further.
                    if (!next.getComponent().getClassName().equals(StreamingModeActivity.class.getName()))
                        break;
                    // The streaming activity becomes the screen polled next, so later passes read
                    // its started intents and its layout.
                    streaming = Robolectric.buildActivity(StreamingModeActivity.class, next).setup();
                    screen = streaming.get();
                } else if (errorShown) {
                    break;
                } else if (streaming != null && screen.findViewById(R.id.gamepad_layout) != null) {
                    System.out.println("gamepad layout shown");
                    StreamingSession.idle(1000);
                    break;
                }
            }
            System.out.println("game server received: " + server.getReceivedLines());
        } finally {
            // Shutdown order: stop the gamepad, idle so pending work can finish, destroy the
            // streaming activity if one was built, then stop the server.
            GCGamePad.stop();
            StreamingSession.idle(300);
            if (streaming != null)
                streaming.pause().stop().destroy();
            server.stop();
        }
    }

    /** Prints each dialog once; true when one besides the progress dialog is showing. */
    private boolean printDialogs() {
        // ProgressDialog is a subclass of AlertDialog, so progress dialogs are printed too and
        // marked with a prefix. Dialogs of other types are never printed, but they still count if
        // showing.
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (printed.add(d) && d instanceof AlertDialog)
                System.out.println("dialog: " + (d instanceof ProgressDialog ? "(progress) " : "")
                        + shadowOf((AlertDialog) d).getMessage());
            shown |= d.isShowing() && !(d instanceof ProgressDialog);
        }
        return shown;
    }
}
