package jp.ralrerio.pairing;

/**
 * One game session offered by the portal: the game server's address and the token it expects.
 */
public class Session
{
    private final String ip;
    private final int port;
    private final String securityToken;

    public Session(String ip, int port, String securityToken, int slotId, int playerNo,
                   String nickName, String password, String clientProfile)
    {
        this.ip = ip;
        this.port = port;
        this.securityToken = securityToken;
    }

    public String getIp()
    {
        return ip;
    }

    public int getPort()
    {
        return port;
    }

    public String getSecurityToken()
    {
        return securityToken;
    }
}
