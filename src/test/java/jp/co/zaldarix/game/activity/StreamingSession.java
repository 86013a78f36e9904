package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import stubs.StandInServer;

/**
 * Test helper: the game server stand-in and a StreamingModeActivity started with the extras a
 * session gives it. The activity's static state outlives each test, so it is reset here first.
 */
class StreamingSession {
    static final String TOKEN = "test-token";
    final StandInServer server = new StandInServer(0, 0);
    ActivityController<StreamingModeActivity> controller;
    StreamingModeActivity activity;

    StreamingSession(String game) throws Exception {
        StreamingModeActivity.foreground = true;
        StreamingModeActivity.pendingAlert = 0;
        StreamingModeActivity.sessionActive = false;
        StreamingModeActivity.currentGameName = null;
        StreamingModeActivity.localSocketReady = false;
        StreamingModeActivity.gameIndex = 0;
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

    /**
     * Starts the activity with fresh extras and waits until the server has sent its packets. The
     * start time is ahead by 5 s: the first activity built in a run can take longer than the 5 s
     * the app allows between start time and onCreate.
     */
    StreamingModeActivity connect() throws Exception {
        start(intent(System.currentTimeMillis() + 5000));
        assertTrue("no client", server.waitForClient(5000));
        waitFor(() -> StreamingModeActivity.sessionActive);
        return activity;
    }

    StreamingModeActivity start(Intent intent) {
        controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Ends the native session, destroys the activity and stops the server. */
    void close() throws Exception {
        GCGamePad.stop();
        idle(300);
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
        server.stop();
    }

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 12000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
