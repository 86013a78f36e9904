package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.zaldarix.game.ff13.R;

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
        StreamingSession.waitFor(() -> activity.findViewById(R.id.gamepad_layout) != null);
        assertEquals("squareenixffxiii", StreamingModeActivity.currentGameName);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gamepad_layout).getVisibility());
        assertNotNull(session.server.waitForLine("TOUCHNAME sqexAndroid", 3000));

        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.system_menu));
        assertNotNull(session.server.waitForLine("INPUT 20 0", 3000));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        StreamingSession.waitFor(activity::isFinishing);
        assertFalse(StreamingModeActivity.sessionActive);
    }

    @Test
    public void staleExtrasShowLoginError() throws Exception {
        session = new StreamingSession("squareenixffxiii");
        StreamingModeActivity activity = session.start(session.intent(System.currentTimeMillis() - 6000));
        StreamingSession.idle(200);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
