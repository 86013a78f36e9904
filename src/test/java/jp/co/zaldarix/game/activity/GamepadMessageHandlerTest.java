/*
 * Feeds messages straight into StreamingModeActivity's static touchHandler, each with a what code
 * and an int array under sendValue. It checks the lines the game server receives, in order.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GamepadMessageHandlerTest {
    private StreamingSession session;

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    private static void handle(int what, int... values) {
        Bundle data = new Bundle();
        data.putIntArray("sendValue", values);
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        StreamingModeActivity.touchHandler.handleMessage(message);
    }

    @Test
    public void casesSendTheirInputsAndSticksAreClamped() throws Exception {
        session = new StreamingSession(null);
        session.connect();
        session.server.clearReceivedLines();

        // Case 1 sends its first value under input 10000 when the flag is 1, and -1 when the flag
        // is 0.
        handle(1, 9000, 1);
        handle(1, 9000, 0);
        handle(2, 3, 1);
        handle(3, 10, 20, 1);
        // An x of -1 skips the position, so only the release on 258 is sent; case 4 likewise sends
        // nothing for a y of -1.
        handle(3, -1, 20, 0);
        handle(4, 30, 40);
        handle(4, 30, -1);
        // Stick values are clamped to plus or minus 65535, case 5 on inputs 128 and 129 and case 6
        // on 130 and 131.
        handle(5, 131070, -131070);
        handle(6, 65535, -65536);
        // A last known input gives the wait below a line to stop on.
        handle(2, 0, 0);
        assertNotNull(session.server.waitForLine("INPUT 0 0", 3000));
        assertEquals(Arrays.asList("INPUT 10000 9000", "INPUT 10000 -1", "INPUT 3 1",
                "MOUSE 256 10 257 20", "INPUT 258 1", "INPUT 258 0", "MOUSE 256 30 257 40",
                "INPUT 128 65535", "INPUT 129 -65535", "INPUT 130 65535", "INPUT 131 -65535",
                "INPUT 0 0"), session.server.getReceivedLines());
    }
}
