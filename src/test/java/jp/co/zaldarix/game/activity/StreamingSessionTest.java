/*
 * End-to-end tests of StreamingModeActivity against the session's local server. One test runs a
 * full connect through game config, pad layout, an input and stop; others show the login error for
 * stale or missing extras, and show that resuming before the connection is made opens no second
 * socket. Further tests cover how close reasons lead to a dialog or to finishing, the watchdog
 * when no config arrives, and the options menu before and after the session ends. Every test makes
 * its own session, and tearDown closes it, joining its threads.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import jp.co.zaldarix.game.ff13.R;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.co.zaldarix.game.strings.DialogStrings;

@RunWith(RobolectricTestRunner.class)
public class StreamingSessionTest {
    private StreamingSession session;

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void sessionConnectsBuildsLayoutSendsInputAndStops() throws Exception {
        session = new StreamingSession("squareenixffxiii");
        StreamingModeActivity activity = session.connect();
        // The pad layout is built only after the config packet arrives on another thread.
        StreamingSession.waitFor(() -> activity.findViewById(R.id.gamepad_layout) != null);
        // The first dialog shown is the connecting progress dialog, which is hidden by this point.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
        assertEquals("squareenixffxiii", StreamingModeActivity.currentGameName);
        // The game name "squareenixffxiii" is expected to select index 2.
        assertEquals(2, StreamingModeActivity.gameIndex);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gamepad_layout).getVisibility());
        session.awaitLine("TOUCHNAME sqexAndroid");
        StreamingSession.waitFor(() -> session.field("renderTimer") == null);

        // The system menu item sends a press of input 20, then its release.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.system_menu));
        session.awaitLine("INPUT 20 0");
        assertTrue(session.lineIndex("INPUT 20 1") < session.lineIndex("INPUT 20 0"));

        // ENDCALL ends the session: the activity finishes, sessionActive and dongleView are
        // cleared, and sendInput soon returns false.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        StreamingSession.waitFor(activity::isFinishing);
        assertFalse(StreamingModeActivity.sessionActive);
        assertNull(StreamingModeActivity.dongleView);
        StreamingSession.waitFor(() -> !GCGamePad.sendInput(20, 0));
    }

    @Test
    public void staleOrMissingExtrasShowLoginErrorAndItsButtonsFinish() throws Exception {
        session = new StreamingSession("squareenixffxiii");
        // A start time 6 s in the past is rejected, and the login error's positive button finishes
        // the activity.
        StreamingModeActivity stale = session.start(session.intent(System.currentTimeMillis() - 6000));
        AlertDialog dialog = session.dialog();
        assertEquals(DialogStrings.getLoginErrorHeader(), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StreamingSession.idle(100);
        assertTrue(stale.isFinishing());
        // The first activity is destroyed so that dialog() refers to the second one.
        session.controller.pause().stop().destroy();

        // An intent with no extras shows the same error, and cancelling it also finishes. The
        // server never sees a client.
        StreamingModeActivity missing = session.start(new Intent());
        session.dialog().cancel();
        StreamingSession.idle(100);
        assertTrue(missing.isFinishing());
        assertFalse(session.server.waitForClient(300));
    }

    @Test
    public void resumeBeforeConnectedStartsNoSecondClient() throws Exception {
        session = new StreamingSession("squareenixffxiii");
        // The socket accepts the connection but never replies, so the activity stays in its
        // connecting state. With a backlog of 5, a second connect attempt would queue, and the
        // final accept would return it instead of timing out.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Intent intent = session.intent(System.currentTimeMillis() + 30000);
            intent.putExtra("port", silent.getLocalPort());
            session.controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).create();
            session.activity = session.controller.get();
            silent.setSoTimeout(12000);
            try (Socket first = silent.accept()) {
                // The connection opened during create is accepted first. Then the rest of the
                // lifecycle runs, including resume, and no further connection may arrive within 1
                // s.
                session.controller.start().postCreate(null).resume().visible();
                silent.setSoTimeout(1000);
                assertThrows(SocketTimeoutException.class, silent::accept);
            }
        }
    }

    @Test
    public void closeReasonsOneAndSixShowErrorOthersFinish() throws Exception {
        // Reasons 1 and 6 end the session and clear dongleView, then wait on an error dialog whose
        // positive button finishes. Reason 3 finishes at once with no dialog. Each pass makes and
        // closes its own session, and tearDown closes the last one again.
        for (int reason : new int[] {1, 6, 3}) {
            session = new StreamingSession("squareenixffxiii");
            StreamingModeActivity activity = session.connect();
            session.server.closeGameConnection(reason, 42);
            if (reason == 3) {
                StreamingSession.waitFor(activity::isFinishing);
                assertNull(session.dialog());
            } else {
                StreamingSession.waitFor(() -> session.dialog() != null && StreamingModeActivity.dongleView == null);
                assertFalse(StreamingModeActivity.sessionActive);
                assertFalse(activity.isFinishing());
                session.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                StreamingSession.idle(100);
                assertTrue(activity.isFinishing());
            }
            session.close();
        }
    }

    @Test
    public void withoutConfigPacketTheWatchdogShowsLoginErrorAfterTenSeconds() throws Exception {
        session = new StreamingSession(null);
        session.connect();
        // No config is ever sent, so there is no dialog after 9 s. The error must then appear
        // within waitFor's 12 s limit, and the game name stays null.
        StreamingSession.idle(9000);
        assertNull(session.dialog());
        StreamingSession.waitFor(() -> session.dialog() != null);
        assertEquals(DialogStrings.getLoginErrorHeader(), shadowOf(session.dialog()).getTitle());
        assertNull(StreamingModeActivity.currentGameName);
    }

    @Test
    public void menuFollowsSessionAndSettingsOpensPreferencesWithoutPausing() throws Exception {
        session = new StreamingSession("squareenixffxiii");
        StreamingModeActivity activity = session.connect();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.system_menu));

        activity.onOptionsItemSelected(menu.findItem(R.id.settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingModePreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("gamepadmode", -1));
        assertEquals("xf0112345678", settings.getStringExtra("userinfo"));
        // Cleared so that -1 proves the pause for the settings hand-off sent no 116 press and
        // posted no notification.
        session.server.clearReceivedLines();
        session.controller.pause();
        StreamingSession.idle(300);
        assertEquals(0, shadowOf(activity.getSystemService(NotificationManager.class)).size());
        assertEquals(-1, session.lineIndex("INPUT 116 1"));
        session.controller.resume();

        // Index 6 makes the settings intent carry mode 1 instead of 0.
        StreamingModeActivity.gameIndex = 6;
        activity.onOptionsItemSelected(menu.findItem(R.id.settings));
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("gamepadmode", -1));

        // Once the session has ended, a rebuilt menu drops the system item but keeps settings.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.system_menu));
        assertNotNull(menu.findItem(R.id.settings));
    }
}
