package jp.ralrerio.pairing;

import java.util.List;

/**
 * The portal's answer to a session request: success, its message and the sessions offered.
 */
public class SessionInfo
{
    private final List<Session> sessions;

    public SessionInfo(boolean success, String message, List<Session> sessions)
    {
        this.sessions = sessions;
    }

    public List<Session> getSessions()
    {
        return sessions;
    }
}
