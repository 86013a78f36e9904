/*
 * Shows a settings screen reached from the game: a back button, a version summary, the formatted
 * user id, and link entries that each open a page in WebViewContainerActivity. onCreate reads a
 * "userinfo" extra into a static field, then registers itself as click listener for every key in
 * linkPreferenceKeyUrlMap. It shows the campaign entry only inside a fixed time window and removes
 * it otherwise. onPreferenceClick builds the target URL from that map and the user info. Every
 * exit, by link, back key or back button, goes through transition(), which starts the next
 * activity and finishes this one.
 */
package jp.ralrerio.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.zaldarix.game.activity.WebViewContainerActivity;
import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.pairing.pairingActivity;
import jp.ralrerio.util.VersionUtils;

/**
 * One instance handles both the title-bar button clicks and the preference clicks;
 * onPreferenceChange accepts every change as it is.
 */
public class BrowserPreferenceActivity extends PreferenceActivity implements View.OnClickListener,
       Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    //---------------------------------------------------------------------------
    // 定数
    //---------------------------------------------------------------------------
    //  ダイアログ用定数

    // IDは必ず他のダイアログと被らぬように。
    private static final int END_GAME_DIALOG = 1;


    // --------------------------------------------------------------------------
    // private
    //---------------------------------------------------------------------------

    // PreferenceKey
    private static final String PREFERENCE_KEY_LINK_INQUIRY = "streaming_preference_link_inquiry";
    private static final String PREFERENCE_KEY_LINK_FAQ = "streaming_preference_faq";
    private static final String PREFERENCE_KEY_LINK_CAMPAIN = "browser_preference_campain";

    private static final String PREFERENCE_KEY_USER_INFORMATION = "streaming_preference_user_information";

    private static final String PREFERENCE_KEY_VERSION = "streaming_preference_version";

    private static final String KEY_PURCHASE_STATE = "PURCHASESTATE";
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_ORIGINAL = "ORIGINAL";
    private static final String KEY_SIG = "SIGNATURE";
    private static final String KEY_ORDERID = "ORDERID";
    private static final String KEY_PAYLOAD = "PAYLOAD";
    private static final String KEY_PACJAGENAME = "PACKAGENAME";
    private static final String KEY_ITEMTYPE = "ITEMTYPE";

    /**
     * Static, so the value set by one onCreate stays for later instances and is read by
     * onPreferenceClick when building URLs.
     */
    private static String Game_user_info = null;

    // --------------------------------------------------------------------------
    // 他のPreferenceをクリックした時のOnPreferenceClickListener登録ため、KeyがID形式のものはここに書いとく
    //---------------------------------------------------------------------------

    private HashMap<String, String> linkPreferenceKeyUrlMap = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            // Only keys in this map get a click listener in onCreate, and onPreferenceClick looks
            // up its URL here. Each key must therefore match a preference in
            // R.xml.browser_preference, or findPreference returns null.
            put(PREFERENCE_KEY_LINK_INQUIRY, WebViewContainerActivity.INPUT_URL);
            put(PREFERENCE_KEY_LINK_FAQ, WebViewContainerActivity.URL_FAQ);
        }
    };

    //---------------------------------------------------------------------------
    // 一時変数（後で消したい）
    //---------------------------------------------------------------------------
    // 「ストリーミングモードActivityに遷移する」という目的を持ってフォアグラウンド遷移する場合はtrue
    private boolean transitToStreamingModeActivity = false;
    // WebViewでページを開く場合
    private boolean transitToWebView = false;




    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
          Bundle bundle = intent.getExtras();
        //extraを取り出す
             if(bundle != null){
            // With no extras, the previous static value is kept. If it was never set, the
            // substring calls below throw.
            Game_user_info = bundle.getString("userinfo");
         }

        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.streaming_preference_listview, null);

        setContentView(linearLayout);

        // Must run after setContentView and before the findPreference calls below, which look up
        // keys defined in this XML.
        addPreferencesFromResource(R.xml.browser_preference);

        PreferenceCategory preference1 = (PreferenceCategory)findPreference("browser_preference_category");
        Preference campainPreference = findPreference(PREFERENCE_KEY_LINK_CAMPAIN);

        // The span covers index 0 to length, so the whole title is yellow.
        SpannableString campainTitleSpannable = new SpannableString("★☆キャンペーンの応募はこちら☆★");
        // Colours the whole title yellow.
        campainTitleSpannable.setSpan(
                    new ForegroundColorSpan(Color.YELLOW),
                    0,
                    campainTitleSpannable.length(),
                    0);

        campainPreference.setTitle(campainTitleSpannable);


        // キャンペーンURLは期間のみ表示
        Calendar date = Calendar.getInstance();
        date.getTime();

       Calendar Start = Calendar.getInstance();
       // Calendar months are zero-based, and fields not set here, such as milliseconds, keep the
       // current time's values.
       Start.set(2017,3,16,11,0,0);
        Calendar Last = Calendar.getInstance();
        Last.set(2017,4,7,0,0,0);
        int ret = date.compareTo(Last);
        int ret_s = date.compareTo(Start);
        // Both comparisons are strict, so the entry shows only when now is after Start and before
        // Last; the exact boundary instants count as outside.
        if(ret < 0 && ret_s > 0) {
            // The user info fills the %s in the campaign template. Adding the key to the map here,
            // before the listener loop, is what makes the campaign entry clickable.
            String source_campain = String.format(WebViewContainerActivity.URL_CAMPAIN, Game_user_info);
            linkPreferenceKeyUrlMap.put(PREFERENCE_KEY_LINK_CAMPAIN, source_campain);
        } else  {
            // キャンペーン終了したら消す。
            preference1.removePreference(campainPreference);

        }

        Button backbtn = (Button) findViewById(R.id.title_image_left_button);
        backbtn.setText(R.string.streaming_preference_back_button_label);
        backbtn.setBackgroundResource(R.drawable.setting_01_selector);
        // onClick dispatches on this button's id to backToGame.
        backbtn.setOnClickListener(this);

        // Runs after the campaign key may have been added, so the map holds two or three keys
        // here.
        for (Map.Entry<String, String> entry : linkPreferenceKeyUrlMap.entrySet()) {

            Preference preference = findPreference(entry.getKey());
            preference.setOnPreferenceClickListener(this);
        }

        // VersionName取得し、設定カテゴリに反映

        Preference versionPreference = findPreference(PREFERENCE_KEY_VERSION);
        // The summary is set once at creation and is not refreshed on resume.
        String versionName = VersionUtils.formatVersion(VersionUtils.getVersion());
        versionPreference.setSummary(versionName);

        // User ID取得
        String send_id = Game_user_info.substring(0,4) + "-" + Game_user_info.substring(4,8)+ "--" + Game_user_info.substring(8,12);
        // send_id takes the first 12 characters as groups of four, joined by "-" and then "--".
        // For example, "ABCDEFGHIJKL" becomes "ABCD-EFGH--IJKL". Input shorter than 12 characters
        // makes substring throw StringIndexOutOfBoundsException.
        Preference userinfoPreference = findPreference(PREFERENCE_KEY_USER_INFORMATION);
        userinfoPreference.setSummary(send_id);

        // スリープ解除
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        linearLayout.setKeepScreenOn(true);

    }
    /**
     * Reads stored purchase details from this activity's private preferences and joins them into
     * one "NAME:value" text. Missing keys give null or 0, which the concatenation prints as "null"
     * or "0".
     */
    private String loadDitailData(){
        SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
        //詳細情報を読み込む
        //loadしたKEYが無いときは、初期値(null,0,指定文字列)が返ってくる
        String payload = sp.getString(KEY_PAYLOAD, null);
        String itemtype = sp.getString(KEY_ITEMTYPE,null);
        String orderid = sp.getString(KEY_ORDERID,null);
        long purchasetime = sp.getLong(KEY_PACJAGENAME,0);
        int purchase_state = sp.getInt(KEY_PURCHASE_STATE,0);
        String token = sp.getString(KEY_TOKEN,null);
        String original = sp.getString(KEY_ORIGINAL,null);
        String sig = sp.getString(KEY_SIG,null);

        String w_ret =   "PAYLOAD:" + payload + "\n";
        w_ret +=   "ITEMTYPE:" + itemtype + "\n";
        w_ret +=   "ORDERID:" + orderid; // TODO: 個人IDは除いて見せる。
        w_ret +=   "PURCHASE TIME:" + Long.toString(purchasetime) + "\n";
        w_ret +=   "PURCHASE STATE:" + Integer.toString(purchase_state) + "\n";
        w_ret +=   "TOKEN:" + token + "\n";
        w_ret +=   "ORIGINAL:" + original + "\n";
        w_ret +=   "SIGNATURE:" + sig;

        return w_ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of BACK is consumed, returning true so the default finish does not
        // also run. The matching key-up and all other keys pass to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    backToGame();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ----------------------------------------------------------------------------------
    // for OnClickListener
    // ----------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.title_image_left_button:
            // 戻るボタン
            backToGame();
            break;
        default:
            break;
        }
    }

    // ----------------------------------------------------------------------------------
    // for OnPreferenceClickListener
    // ----------------------------------------------------------------------------------
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // finishせずさせて良いnext(WebViewContainerActivityなど)は、このメソッド内で。
        String clickedPreferenceKey = preference.getKey();
            // The key always comes from a registered preference, so the lookup finds a URL. FAQ is
            // used as stored, while the inquiry and campaign URLs get the query text appended
            // directly. For example, user info "ABC" adds
            // "ref=singleApp&notes=ABC&title=SquareEnixFFXIII".
            String url = linkPreferenceKeyUrlMap.get(clickedPreferenceKey);
         if (!clickedPreferenceKey.equals(PREFERENCE_KEY_LINK_FAQ))
            {
                url = url + "ref=singleApp&notes=" + Game_user_info + "&title=SquareEnixFFXIII";
            }

        transitToWebView = true;
        Intent intent = new Intent(getApplicationContext(), WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", url);
        // The Class object goes in as a Serializable extra under "intent_key_back_activity",
        // alongside the URL.
        intent.putExtra("intent_key_back_activity", getClass());
        transition(intent);
        return true;
    }

    // ----------------------------------------------------------------------------------
    // for OnPreferenceChangeListener
    // ----------------------------------------------------------------------------------
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // return trueの場合、changeが反映される
        return true;
    }

    /**
     * Returns to pairingActivity with FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, and this screen
     * finishes through transition.
     */
    private void backToGame() {
        Intent intent = new Intent(
                getApplicationContext(),
                pairingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        transition(intent);
    }

    // 各種Activity遷移に使う
    private void transition(Intent intent) {
        // Starting before finishing means this activity leaves the back stack, so Back from the
        // next screen does not return here.
        this.startActivity(intent);
        this.finish();
    }
}
