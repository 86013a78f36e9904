/*
 * Builds the browser settings screen from a preference XML resource and stores the root key as a
 * registration code in a static field. A campaign entry gets a yellow title and is kept only while
 * the current time lies strictly between two fixed calendar instants. The method then reads
 * purchase values from the activity's private preferences and shows version information and the
 * registration code split into groups. It attaches a PreferenceActionListener with a distinct
 * index to the link entries and to the purchase-error checkbox. Nothing is inflated when the root
 * key is null.
 */
package jp.ralrerio.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;

import appinfo.VersionInfo;
import jp.co.ralretro.base.activity.WebViewContainerActivity;
import purchase.PurchaseSettings;

public class BrowserPreferenceFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Shared by every instance of this fragment; it is overwritten with the root key each time
     * preferences are created and then used to build the displayed code.
     */
    static String registrationCode;



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without a root key there is no registration code, so the preferences resource is never
        // inflated and the screen stays empty.
        if (rootKey == null) {
            return;
        }

        addPreferencesFromResource(R.xml.preferences);
        registrationCode = rootKey;
        PreferenceCategory category = (PreferenceCategory) findPreference("browser_preference_category");
        Preference preference_compaign = findPreference("browser_preference_campain");
        // Campaign entry title in yellow
        SpannableString title = new SpannableString("\u2605\u2606\u30ad\u30e3\u30f3\u30da\u30fc\u30f3\u306e\u5fdc\u52df\u306f\u3053\u3061\u3089\u2606\u2605");
        // The span runs from index 0 to the full length, so every character of the title is
        // coloured.
        title.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, title.length(), 0);
        preference_compaign.n0(title);

        // The current time, compared below against both campaign bounds.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.getTime();

        // Campaign start
        Calendar creat1 = Calendar.getInstance();
        creat1.set(2017, 3, 16, 11,0,0);

        // Campaign end
        Calendar dead1 = Calendar.getInstance();
        dead1.set(2017, 4, 7, 0, 00,0);

        // compareTo is negative when now is earlier than its argument and positive when later, so
        // the test holds strictly inside the window; being exactly at the start instant counts as
        // outside.
        int r_dead1 = calendar1.compareTo(dead1);
        int r_creat1 = calendar1.compareTo(creat1);

        // The campaign entry stays only while the campaign is running
        if (r_dead1 < 0 && r_creat1 > 0) {
            int mode = WebViewContainerActivity.mode;
            String url = String.format("https://reg31.smp.ne.jp/regist/is?SMPFORM=YOUR_FORM_ID", registrationCode);
        } else {
            category.w0(preference_compaign);
        }

        // getPreferences gives the activity's own private preferences file, not the app's default
        // shared preferences.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);



        preferences.getString("PAYLOAD", null);

        preferences.getString("ITEMTYPE", null);

        preferences.getString("ORDERID", null);

        // The long stored under "PACKAGENAME" is used as the purchase time, with 0 when the key is
        // absent.
        long purchaseTime = preferences.getLong("PACKAGENAME", 0L);

        int purchaseState = preferences.getInt("PURCHASESTATE", 0);

        preferences.getString("TOKEN", null);

        preferences.getString("ORIGINAL", null);

        preferences.getString("SIGNATURE", null);

        // If the keys are missing, both defaults are zero, so both texts become "0".
        String purchaseTimeText = Long.toString(purchaseTime);
        String purchaseStateText = Integer.toString(purchaseState);

        Preference preference_version = findPreference("streaming_preference_version");
        preference_version.k0(VersionInfo.format(VersionInfo.get()));

        // Registration code shown as XXXX-XXXX--XXXX
        StringBuilder sb2 = new StringBuilder("");
        // The substrings need at least 12 characters, or StringIndexOutOfBoundsException is
        // thrown, and characters after the twelfth are dropped; for example, "ABCD1234WXYZ"
        // becomes "ABCD-1234--WXYZ".
        if(registrationCode != null) {
            sb2.append(registrationCode.substring(0, 4));
            sb2.append("-");
            sb2.append(registrationCode.substring(4, 8));
            sb2.append("--");
            sb2.append(registrationCode.substring(8, 12));
        }
        Preference preference_userinformation = findPreference("streaming_preference_user_information");
        preference_userinformation.k0(sb2.toString());
        Preference preference_link_faq = findPreference("streaming_preference_faq");
        // Optional entries get a listener only when the inflated XML contains them.
        if (preference_link_faq != null) {
            // The index tells the listener which entry fired: 0 is the FAQ, 1 the inquiry, 2 the
            // license, 3 the info entry and 4 the purchase-error checkbox.
            preference_link_faq.h0(new PreferenceActionListener(this, 0));
        }
        Preference preference_link_inquiry = findPreference("streaming_preference_link_inquiry");
        preference_link_inquiry.h0(new PreferenceActionListener(this, 1));

        Preference preference_link_license = findPreference("streaming_preference_link_license");
        if (preference_link_license != null) {
            preference_link_license.h0(new PreferenceActionListener(this, 2));
        }
        Preference preference_link_info = findPreference("streaming_preference_info");
        if (preference_link_info != null) {
            preference_link_info.h0(new PreferenceActionListener(this, 3));
        }
        CheckBoxPreference preference_error_purchase = (CheckBoxPreference)findPreference("error_purchase_key");
        if (preference_error_purchase != null) {
            // The static PurchaseSettings.errorPurchase value is handed to the checkbox before its
            // listener is attached.
            preference_error_purchase.r0(PurchaseSettings.errorPurchase);
            preference_error_purchase.g0(new PreferenceActionListener(this, 4));
        }

    }


}
