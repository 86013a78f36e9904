/*
 * Tests a connected StreamingModeActivity in the background. Pausing posts one notification, sets
 * the private idleTimer and sends a press then a release of input 116; resuming removes the
 * notification, clears the timer and does the same with 117. Further tests cover an alert held
 * back while paused, the timeout task, and the stop and resume broadcasts. connect clears the
 * lines received during start-up, so line indexes count only this test's traffic.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StreamingPauseTest {
    private StreamingSession session;
    private StreamingModeActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void connect() throws Exception {
        session = new StreamingSession("squareenixffxiii");
        activity = session.connect();
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // Without this, the 117 lines from the first resume would satisfy the resume checks.
        session.server.clearReceivedLines();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void leavingPausesAndComingBackResumes() throws Exception {
        session.controller.pause();
        assertEquals(1, notifications.size());
        assertNotNull(session.field("idleTimer"));
        // Waits for the release, then checks that the press arrived before it.
        session.awaitLine("INPUT 116 0");
        assertTrue(session.lineIndex("INPUT 116 1") >= 0);
        assertTrue(session.lineIndex("INPUT 116 1") < session.lineIndex("INPUT 116 0"));

        session.controller.resume();
        assertEquals(0, notifications.size());
        assertNull(session.field("idleTimer"));
        session.awaitLine("INPUT 117 0");
        assertTrue(session.lineIndex("INPUT 117 1") >= 0);
        assertTrue(session.lineIndex("INPUT 117 1") < session.lineIndex("INPUT 117 0"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sessionEndedInBackgroundShowsItsAlertOnResume() throws Exception {
        session.controller.pause();
        // Ending with reason 6 while paused only sets pendingAlert to 1 and ends the session. The
        // dialog appears on resume.
        session.server.closeGameConnection(6, 0);
        StreamingSession.waitFor(() -> StreamingModeActivity.pendingAlert == 1 && !StreamingModeActivity.sessionActive);
        StreamingSession.idle(200);
        assertNull(session.dialog());
        session.controller.resume();
        assertNotNull(session.dialog());
    }

    @Test
    public void backgroundTimeoutAppendsToFileAndFinishes() throws Exception {
        // The file is seeded with "x" so the expected "xtimeout" shows the task appends rather
        // than overwrites. Mode 0 is MODE_PRIVATE.
        try (FileOutputStream out = activity.openFileOutput("squareenix_ff13", 0)) {
            out.write("x".getBytes());
        }
        session.controller.pause();
        StreamingTimeoutTask task = new StreamingTimeoutTask(activity);
        Thread timer = new Thread(task);
        // The task runs on its own thread, with the join bounded at 5 s. Idling then runs the
        // finish it posts.
        timer.start();
        timer.join(5000);
        StreamingSession.idle(100);
        assertEquals("xtimeout", read());
        assertTrue(activity.isFinishing());
        assertFalse(StreamingModeActivity.sessionActive);

        // A second run after the session has ended writes nothing more.
        task.run();
        assertEquals("xtimeout", read());
    }

    @Test
    public void stopAndResumeBroadcastsReachTheSession() throws Exception {
        // The stop broadcast has the same effect as leaving: a notification and a 116 press.
        activity.sendBroadcast(new Intent("jp.co.zaldarix.game.ff13.stopStreamingSession"));
        StreamingSession.idle(100);
        assertEquals(1, notifications.size());
        session.awaitLine("INPUT 116 1");

        activity.sendBroadcast(new Intent("jp.co.zaldarix.game.ff13.resumeStreamingSession"));
        StreamingSession.idle(100);
        assertEquals(0, notifications.size());
        session.awaitLine("INPUT 117 1");
    }

    private String read() throws Exception {
        try (FileInputStream in = activity.openFileInput("squareenix_ff13")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
