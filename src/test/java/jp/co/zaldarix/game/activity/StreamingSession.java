package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import stubs.StandInServer;

/**
 * Test helper: the game server stand-in and a StreamingModeActivity started with the extras a
 * session gives it. The activity's static state outlives each test, so it is reset here first.
 */
public class StreamingSession {
    static final String TOKEN = "test-token";
    final StandInServer server = new StandInServer(0, 0);
    ActivityController<StreamingModeActivity> controller;
    StreamingModeActivity activity;

    StreamingSession(String game) throws Exception {
        resetActivityState();
        server.acceptSecurityToken(TOKEN);
        server.setGameName(game);
        server.start();
    }

    Intent intent(long startTime) {
        Intent intent = new Intent();
        intent.putExtra("hostname", "127.0.0.1");
        intent.putExtra("port", server.getGamePort());
        intent.putExtra("securitytoken", TOKEN);
        intent.putExtra("starttime", startTime);
        intent.putExtra("userinfo", "xf0112345678");
        return intent;
    }

    /** Also for tests that start the activity from another screen's intent. */
    public static void resetActivityState() {
        StreamingModeActivity.foreground = true;
        StreamingModeActivity.pendingAlert = 0;
        StreamingModeActivity.sessionActive = false;
        StreamingModeActivity.currentGameName = null;
        StreamingModeActivity.localSocketReady = false;
        StreamingModeActivity.gameIndex = 0;
        StreamingModeActivity.dongleView = null;
    }

    /**
     * Starts the activity with fresh extras and waits until the server has sent its packets. The
     * start time lies ahead: a sandbox's first activity can take over 5 s to reach the check.
     */
    StreamingModeActivity connect() throws Exception {
        start(intent(System.currentTimeMillis() + 30000));
        assertTrue("no client", server.waitForClient(12000));
        waitFor(() -> StreamingModeActivity.sessionActive);
        idle(300); // the first resume's 117 release arrives before a test looks at the lines
        return activity;
    }

    StreamingModeActivity start(Intent intent) {
        controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The login error dialog this activity shows, or null while none is showing. */
    AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity ? dialog : null;
    }

    void awaitLine(String line) throws InterruptedException {
        assertNotNull("server never received " + line, server.waitForLine(line, 10000));
    }

    /** Index of a received line, -1 if it has not arrived. */
    int lineIndex(String line) {
        return server.getReceivedLines().indexOf(line);
    }

    /** A private field of the activity (its timers and threads). */
    Object field(String name) {
        try {
            Field field = StreamingModeActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the native session and the server, waits for the session's threads so that none of
     * their callbacks reaches a later test, then destroys the activity.
     */
    void close() throws Exception {
        GCGamePad.stop();
        server.stop();
        Object socketThread = field("receiverThread");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == socketThread || thread.getName().equals("StreamingModeNativeThread"))
                thread.join(5000);
        }
        idle(100);
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
    }

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 12000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
