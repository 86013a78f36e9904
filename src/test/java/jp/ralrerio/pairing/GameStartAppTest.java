package jp.ralrerio.pairing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.activity.StreamingSession;
import jp.co.zaldarix.game.ff13.R;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameStartAppTest {
    private final StandInServer server = new StandInServer(0, 0);
    private pairingActivity launcher;
    private SharedPreferences stored;
    private String portal;

    @Before
    public void setUp() throws Exception {
        server.acceptPairingCode("10006909");
        server.start();
        portal = "http://localhost:" + server.getHttpPort() + "/launchportal/virtualGamepad/";
        launcher = Robolectric.buildActivity(pairingActivity.class).setup().get();
        stored = launcher.getSharedPreferences("PREACCESS", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String accessToken) {
        new GameStartApp(launcher, stored, portal + "VirtualGamepadConnect.php?accessToken=" + accessToken,
                "xf0112345678", false, 1800).Start();
    }

    private Intent startedActivity() throws Exception {
        Intent[] started = new Intent[1];
        StreamingSession.waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(StreamingModeActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void failedRequestReusesTheSessionOfTheLastGoodOne() throws Exception {
        new URL(portal + "checkPairingCode.php?pairingCode=10006909").openStream().close();
        start(server.getLastAccessToken());
        Intent first = startedActivity();
        assertEquals(server.getGamePort(), first.getIntExtra("port", 0));
        assertEquals(server.getLastSecurityToken(), first.getStringExtra("securitytoken"));

        start("unknown");
        Intent again = startedActivity();
        assertEquals("127.0.0.1", again.getStringExtra("hostname"));
        assertEquals(server.getGamePort(), again.getIntExtra("port", 0));
        assertEquals(first.getStringExtra("securitytoken"), again.getStringExtra("securitytoken"));
        assertEquals("xf0112345678", again.getStringExtra("userinfo"));
        assertEquals(1800, again.getIntExtra("playtime", 0));
        assertTrue(System.currentTimeMillis() - again.getLongExtra("starttime", 0) < 5000);
    }

    @Test
    public void noSessionAfter18HoursOrOfflineShowsErrors() throws Exception {
        stored.edit().putLong("ACCESSTIME", System.currentTimeMillis() - 18 * 3600 * 1000L - 1000).commit();
        start("unknown");
        StreamingSession.waitFor(() -> messages().size() == 2);
        assertEquals(List.of(launcher.getString(R.string.error_message_connect_fail),
                launcher.getString(R.string.error_message_get_session)), messages());

        new GameStartApp(launcher, stored, "no url", "xf0112345678", false, 1800).Start();
        StreamingSession.waitFor(() -> messages().size() == 4);

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        start("unknown");
        StreamingSession.idle(100);
        assertEquals(launcher.getString(R.string.error_message_offline),
                messages().get(4));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    private static List<String> messages() {
        List<String> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing())
                shown.add(shadowOf((AlertDialog) d).getMessage().toString());
        return shown;
    }
}
