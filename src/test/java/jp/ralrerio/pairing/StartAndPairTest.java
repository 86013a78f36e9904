package jp.ralrerio.pairing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.ff13.R;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndPairTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(80, 0);
        server.acceptPairingCode("10006909");
        server.setGameName("squareenixffxiii");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pairingCodeStartsStreaming() throws Exception {
        pairingActivity launcher = Robolectric.buildActivity(pairingActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.pairing_code)).setText("10006909");
        launcher.findViewById(R.id.start_button).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(StreamingModeActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("127.0.0.1", started[0].getStringExtra("hostname"));
        assertEquals(server.getGamePort(), started[0].getIntExtra("port", 0));
        assertEquals(server.getLastSecurityToken(), started[0].getStringExtra("securitytoken"));

        StreamingModeActivity streaming = Robolectric.buildActivity(StreamingModeActivity.class, started[0]).setup().get();
        assertTrue(server.waitForClient(5000));
        waitFor(() -> streaming.findViewById(R.id.gamepad_layout) != null);
    }
}
