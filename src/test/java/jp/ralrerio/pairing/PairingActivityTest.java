package jp.ralrerio.pairing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zaldarix.game.activity.StreamingSession;
import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.browser.BrowserPreferenceActivity;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {
    @Test
    public void errorDialogTellsFormatPortalAndNotFoundApart() throws Exception {
        StandInServer server = Portal.start(null, "10006909");
        try {
            pairingActivity launcher = Robolectric.buildActivity(pairingActivity.class).setup().get();
            assertEquals(launcher.getString(R.string.pairing_error_format), errorShownFor(launcher, ""));
            assertEquals(launcher.getString(R.string.pairing_error_format), errorShownFor(launcher, "12345678"));
            assertEquals(launcher.getString(R.string.pairing_error_format), errorShownFor(launcher, "123456789012"));
            assertEquals(launcher.getString(R.string.pairing_error_server), errorShownFor(launcher, "10007976"));
            assertEquals(launcher.getString(R.string.pairing_error_not_found), errorShownFor(launcher, "10007588"));
            assertNull(shadowOf(launcher).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    private static String errorShownFor(pairingActivity launcher, String code) throws Exception {
        ((EditText) launcher.findViewById(R.id.pairing_code)).setText(code);
        launcher.findViewById(R.id.start_button).performClick();
        AlertDialog[] shown = new AlertDialog[1];
        StreamingSession.waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && shown[0].isShowing() && !(shown[0] instanceof ProgressDialog));
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("progress left over the error", d instanceof ProgressDialog && d.isShowing());
        shown[0].dismiss();
        return shadowOf(shown[0]).getMessage().toString();
    }

    @Test
    public void settingsOpenBrowserSettingsWithTheKeptUserId() {
        pairingActivity launcher = Robolectric.buildActivity(pairingActivity.class).setup().get();
        launcher.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BrowserPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        String userId = intent.getStringExtra("userinfo");
        assertTrue(userId, userId.matches("xf01[0-9]{8}"));

        pairingActivity again = Robolectric.buildActivity(pairingActivity.class).setup().get();
        again.findViewById(R.id.settings_button).performClick();
        assertEquals(userId, shadowOf(again).getNextStartedActivity().getStringExtra("userinfo"));
    }
}
