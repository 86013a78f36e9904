package jp.ralrerio.pairing;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.zaldarix.game.context.SharedStbPreference;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PairingCodeTest {
    @Test
    public void checksumUnmutationAndSelectorDigits() {
        PairingCode code = new PairingCode();
        int[][] cases = {{10006909, 1, 4330}, {10007588, 1, 6830}, {10012050, 1, 9099},
                {10007006, 2, 4330}, {10007976, 11, 4331}};
        for (int[] c : cases) {
            assertTrue(code.decipherPairingCode(c[0], true));
            assertEquals(c[1], code.getDecipheredUrlSelector());
            assertEquals(c[2], code.getDecipheredCode());
        }
        assertFalse(code.decipherPairingCode(10006908, true));
        assertEquals(-1, code.getDecipheredUrlSelector());
    }

    @Test
    public void selectorPicksThePortalAndItsTokenIsKept() throws Exception {
        StandInServer server = Portal.start(null, "10007006");
        try {
            PairingCode code = new PairingCode();
            assertTrue(code.DecocdePairing("10007006"));
            assertEquals(1, SharedStbPreference.getInstance().getPairingServer());
            assertEquals("http://portal2.example/launchportal/virtualGamepad/VirtualGamepadConnect.php?accessToken="
                    + server.getLastAccessToken(), new PairingCode().getAccessUrl());
        } finally {
            server.stop();
        }
    }
}
