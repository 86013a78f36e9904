package jp.ralrerio.pairing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.activity.StreamingSession;
import jp.co.zaldarix.game.ff13.R;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndPairTest {
    private StandInServer server;
    private ActivityController<StreamingModeActivity> streaming;

    @After
    public void stopAll() throws Exception {
        GCGamePad.stop();
        StreamingSession.idle(300);
        if (streaming != null)
            streaming.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void pairingCodeStartsStreamingWithTheSession() throws Exception {
        StreamingSession.resetActivityState();
        server = Portal.start("squareenixffxiii", "10006909");
        pairingActivity launcher = Robolectric.buildActivity(pairingActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.pairing_code)).setText("10006909");
        launcher.findViewById(R.id.start_button).performClick();
        Intent[] started = new Intent[1];
        StreamingSession.waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(StreamingModeActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getStringExtra("userinfo").matches("xf01[0-9]{8}"));
        assertFalse(started[0].getBooleanExtra("purchase", true));
        assertEquals(1800, started[0].getIntExtra("playtime", 0));
        assertTrue(launcher.isFinishing());

        streaming = Robolectric.buildActivity(StreamingModeActivity.class, started[0]).setup();
        assertTrue("the game server saw no client with the session's token", server.waitForClient(5000));
        StreamingSession.waitFor(() -> streaming.get().findViewById(R.id.gamepad_layout) != null);
        assertNotNull(server.waitForLine("TOUCHNAME", 3000));
    }
}
