/*
 * Checks how GCClientAPI.startSession parses a stored XML reply without any network call. replied
 * builds the API with a null argument and writes the reply into the private mResponse field by
 * reflection. startSession then fills mSessionInfo, mNickName, mReturnCode and mReturnMsg from
 * that reply. The cases cover a leading byte order mark, indented XML, a nickname-only reply, a
 * nonzero returncode and a missing or empty reply.
 */
package jp.ralrerio.pairing;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GCClientAPITest {
    /**
     * A compact success reply with returncode 0 and one session.
     */
    private static final String SESSION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><returncode>0</returncode>"
            + "<session><ip>10.1.2.3</ip><port>9100</port><securityToken>S1</securityToken></session></response>";

    /**
     * Sets mResponse by reflection, standing in for the reply a request would have stored.
     */
    private static GCClientAPI replied(String response) throws Exception {
        GCClientAPI api = new GCClientAPI(null);
        Field field = GCClientAPI.class.getDeclaredField("mResponse");
        field.setAccessible(true);
        field.set(api, response);
        return api;
    }

    @Test
    public void replyGivesTheSessionEvenAfterABom() throws Exception {
        // The same reply with a leading U+FEFF byte order mark must parse to the same single
        // session.
        for (String reply : new String[] {SESSION, "\uFEFF" + SESSION}) {
            GCClientAPI api = replied(reply);
            assertTrue(api.startSession());
            assertEquals(1, api.mSessionInfo.getSessions().size());
            Session session = api.mSessionInfo.getSessions().get(0);
            assertEquals("10.1.2.3", session.getIp());
            assertEquals(9100, session.getPort());
            assertEquals("S1", session.getSecurityToken());
        }
    }

    @Test
    public void indentedReplyWithTextProfileKeepsItsSessionAndNickname() throws Exception {
        // Whitespace between elements and a text clientProfile inside the session must not drop
        // the session or its ip.
        GCClientAPI api = replied("<response>\n  <returncode>0</returncode>\n  <session>\n    <clientProfile>pad</clientProfile>\n"
                + "    <ip>10.1.2.3</ip>\n    <port>9100</port>\n    <securityToken>S1</securityToken>\n  </session>\n</response>");
        assertTrue(api.startSession());
        assertEquals(1, api.mSessionInfo.getSessions().size());
        assertEquals("10.1.2.3", api.mSessionInfo.getSessions().get(0).getIp());

        // A success reply with only a nickName still returns true and stores the name.
        api = replied("<response>\n  <returncode>0</returncode>\n  <nickName>Player</nickName>\n</response>");
        assertTrue(api.startSession());
        assertEquals("Player", api.mNickName);
    }

    @Test
    public void nonzeroReturncodeOrNoReplyFails() throws Exception {
        // returncode 2 makes startSession return false, and the code and returnstring are kept for
        // the caller.
        GCClientAPI api = replied("<response><returncode>2</returncode><returnstring>no session</returnstring></response>");
        assertFalse(api.startSession());
        assertEquals(2, api.mReturnCode);
        assertEquals("no session", api.mReturnMsg);
        // A null or empty reply also gives false, without throwing.
        assertFalse(replied(null).startSession());
        assertFalse(replied("").startSession());
    }
}
