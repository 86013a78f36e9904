package jp.ralrerio.pairing;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zaldarix.game.ff13.R;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {
    @Test
    public void launcherShowsCodeFieldAndButtons() {
        pairingActivity activity = Robolectric.buildActivity(pairingActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.pairing_code));
        assertNotNull(activity.findViewById(R.id.start_button));
        assertNotNull(activity.findViewById(R.id.settings_button));
    }
}
