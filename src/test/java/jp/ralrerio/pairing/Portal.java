package jp.ralrerio.pairing;

import java.net.BindException;

import stubs.StandInServer;

/** The stand-in on 127.0.0.1:80 (portal URLs have no port); waits while another run holds the port. */
final class Portal {
    static StandInServer start(String game, String... codes) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            StandInServer server = new StandInServer(80, 0);
            for (String code : codes)
                server.acceptPairingCode(code);
            server.setGameName(game);
            try {
                server.start();
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
    }
}
