/*
 * Checks that the progress dialog of a load started after an earlier one has finished still shows
 * after a pause and resume of pairingActivity.
 */
package jp.co.zaldarix.game.base;

import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.ralrerio.pairing.pairingActivity;

@RunWith(RobolectricTestRunner.class)
public class GameBaseActivityTest {
    /** The start screen's second pairing: its progress stays up across a pause while it runs. */
    @Test
    public void resumeKeepsTheProgressOfANewLoad() {
        // show, hide, show mirrors a first load ending and a second one starting. The pause and
        // resume must not hide the second dialog.
        ActivityController<pairingActivity> controller = Robolectric.buildActivity(pairingActivity.class).setup();
        pairingActivity launcher = controller.get();
        launcher.showProgress();
        launcher.hideProgress();
        launcher.showProgress();
        controller.pause().resume();
        // The most recently shown dialog is the one from the second showProgress.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
    }
}
