/*
 * Settings screen opened from streaming mode. The back key and title button return to
 * StreamingModeActivity, and a preference listed in urlMap opens WebViewContainerActivity. Both
 * hand-offs finish this screen. Lifecycle hooks broadcast the stop-session action on pause or user
 * leave, and the resume-session action on resume. A hand-off sets leavingForStreaming or
 * openingWebView first, so the hooks it triggers skip those broadcasts. The gamepadmode extra
 * decides whether the gamepad mode checkbox follows the show-gamepad checkbox or stays disabled,
 * and which child rows updateChildLayouts restyles.
 */
package jp.co.zaldarix.game.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.util.VersionUtils;

public class StreamingModePreferenceActivity extends PreferenceActivity
  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener
{
  /**
   * Maps preference keys to base URLs; its keys decide which preferences get the click listener in
   * onCreate.
   */
  private HashMap urlMap;
  /**
   * Static, so values survive across instances. onCreate overwrites them only when the intent has
   * extras; otherwise the previous instance's values are reused.
   */
  private static String userInfo;
  private static int gamepadMode;
  /**
   * Set just before an intentional hand-off so the next lifecycle hooks skip their broadcast.
   * onPause or onResume, whichever sees either flag first, clears both.
   */
  private boolean leavingForStreaming;
  private boolean openingWebView;

  public StreamingModePreferenceActivity()
  {
    urlMap = new PreferenceLinkMap(this);

    leavingForStreaming = false;
    openingWebView = false;
  }

  private void openStreamingMode()
  {
    // Set before starting the activity, because startActivity and finish trigger onUserLeaveHint
    // and onPause, which must see the flag.
    leavingForStreaming = true;
    Intent localIntent = new Intent(getApplicationContext(), StreamingModeActivity.class);
    // This hand-off is no user leave, so no leave hint.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

    startActivityAndFinish(localIntent);
  }

  private void startActivityAndFinish(Intent paramIntent)
  {
    startActivity(paramIntent);
    finish();
  }

  /**
   * Picks the row layout for the gamepad child checkboxes: preference_child while the gamepad is
   * shown, preference_child_for_no_focus otherwise. With gamepadMode 0 the mode checkbox is
   * restyled too. In any other mode it is left alone, since onCreate disables it.
   */
  private void updateChildLayouts(boolean gamepadShown)
  {
    String[] childKeys = { "streaming_vibration_checkbox_key", "streaming_gamepad_fadeout_checkbox_key", "streaming_gamepad_mode_checkbox_key" };
    String[] childKeysWithoutMode = { "streaming_vibration_checkbox_key", "streaming_gamepad_fadeout_checkbox_key" };
    CheckBoxPreference localCheckBoxPreference;
    if (gamepadMode==0) {
      for (String key : childKeys) {
        localCheckBoxPreference = (CheckBoxPreference)findPreference(key);

        if (gamepadShown)
          localCheckBoxPreference.setLayoutResource(R.layout.preference_child);
        else
          localCheckBoxPreference.setLayoutResource(R.layout.preference_child_for_no_focus);
      }
    } else {
      for(String key: childKeysWithoutMode) {
        localCheckBoxPreference = (CheckBoxPreference)findPreference(key);

        if (gamepadShown)
          localCheckBoxPreference.setLayoutResource(R.layout.preference_child);
        else
          localCheckBoxPreference.setLayoutResource(R.layout.preference_child_for_no_focus);
      }
      CheckBoxPreference enablePad=(CheckBoxPreference)findPreference("streaming_gamepad_mode_checkbox_key");
    }
  }

  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    // Only the down event triggers the return, and it is consumed here, so super never receives
    // it.
    if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
      int keyCode=paramKeyEvent.getKeyCode();
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        openStreamingMode();
        return true;
      }
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.title_image_left_button:
      openStreamingMode();
      break;

    default:
      break;
    }
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);

    Bundle localBundle = getIntent().getExtras();
    if (localBundle != null)
    {
    gamepadMode=localBundle.getInt("gamepadmode");
    userInfo = localBundle.getString("userinfo");
    }

    LinearLayout localLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.streaming_preference_listview, null);
    setContentView(localLinearLayout);

    addPreferencesFromResource(R.xml.streaming_preference);

    Button localButton = (Button)findViewById(R.id.title_image_left_button);
    localButton.setText(R.string.streaming_preference_back_button_label);
    localButton.setBackgroundResource(R.drawable.setting_01_selector);
    localButton.setOnClickListener(this);

    // Only keys present in urlMap get the click listener, so onPreferenceClick always finds a URL
    // for the clicked key.
    for(Map.Entry entry: (Set<Map.Entry>)urlMap.entrySet()) {
      Preference localPreference = findPreference((CharSequence)entry.getKey());
      localPreference.setOnPreferenceClickListener(this);
    }

    CheckBoxPreference localCheckBoxPreference = (CheckBoxPreference)findPreference("streaming_gamepad_mode_checkbox_key");
    // In mode 0 the mode checkbox is disabled whenever the show-gamepad checkbox is off. In other
    // modes it is disabled regardless of that setting.
    if(gamepadMode==0){
      localCheckBoxPreference.setDependency("streaming_gamepad_show_checkbox_key");
    }else{
      localCheckBoxPreference.setEnabled(false);
      localCheckBoxPreference.setShouldDisableView(true);
    }

    findPreference("streaming_gamepad_show_checkbox_key").setOnPreferenceChangeListener(this);

    findPreference("streaming_preference_version").setSummary(VersionUtils.formatVersion(VersionUtils.getVersion()));

    // userInfo needs at least 12 characters; the first twelve are shown in groups of four, so
    // ABCD1234EFGH is shown as ABCD-1234-EFGH.
    StringBuilder locStringBuilder = new StringBuilder(String.valueOf(userInfo.substring(0, 4)));
    locStringBuilder.append("-").append(userInfo.substring(4, 8));
    locStringBuilder.append("-").append(userInfo.substring(8, 12));
    findPreference("streaming_preference_user_information").setSummary(locStringBuilder.toString());

    // Uses the stored show-gamepad value, defaulting to true, so the initial layouts match the
    // checkbox.
    updateChildLayouts(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_show_checkbox_key", true));

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    localLinearLayout.setKeepScreenOn(true);
  }

  protected Dialog onCreateDialog(int paramInt)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);

    switch (paramInt)
    {
    // Only id 1 gets content: an end-game confirmation with yes and no buttons and a cancel
    // listener. Other ids get an empty dialog.
    case 1:
      localBuilder.setIcon(android.R.drawable.ic_dialog_alert);
      localBuilder.setTitle(R.string.streaming_preference_end_game_dialog_header);
      localBuilder.setMessage(R.string.streaming_preference_end_game_dialog_message);
      localBuilder.setPositiveButton(R.string.general_yes, new FinishClickListener(this));
      localBuilder.setNegativeButton(R.string.general_no, new DismissClickListener(this));
      localBuilder.setOnCancelListener(new DismissOnCancelListener(this));
      break;
    }
    return localBuilder.create();
  }

  protected void onPause()
  {
    super.onPause();

    // A hand-off sends no stop broadcast. Clearing both flags here means the next ordinary pause
    // broadcasts again.
    if ((leavingForStreaming) || (openingWebView)) {
      leavingForStreaming = false;
      openingWebView = false;
      return;
    }

    // The single-element array sends exactly one broadcast.
    for (String str : new String[] { "jp.co.zaldarix.game.ff13.stopStreamingSession" }) {
      Intent localIntent = new Intent(str);
      sendBroadcast(localIntent);
    }
  }

  public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
  {
    // Receives the new value before it is stored, so layouts switch as the box is toggled;
    // returning true lets the change be saved.
    if (paramPreference.getKey().equals("streaming_gamepad_show_checkbox_key"))
      updateChildLayouts(((Boolean)paramObject).booleanValue());

    return true;
  }

  public boolean onPreferenceClick(Preference paramPreference)
  {
    String key = paramPreference.getKey();
    String url = (String)urlMap.get(key);

    StringBuilder localBuilder = new StringBuilder(String.valueOf(url));
    // The query is appended with no separator, so each mapped URL must already end with '?' or
    // '&'. For example, a base ending in "input?" yields "input?ref=singleApp&notes=" followed by
    // userInfo.
    localBuilder.append("ref=singleApp&notes=").append(userInfo);
    url = localBuilder.toString();

    openingWebView = true;

    Intent localIntent = new Intent(getApplicationContext(), WebViewContainerActivity.class);
    localIntent.putExtra("intent_key_open_url", url);
    // WebViewContainerActivity returns to this class and sends its own stop broadcast on user
    // leave only when this class is its back activity.
    localIntent.putExtra("intent_key_back_activity", getClass());

    startActivityAndFinish(localIntent);

    return true;
  }

  protected void onResume()
  {
    super.onResume();

    // On first display both flags are false, so creating this screen also sends the resume
    // broadcast.
    if ((leavingForStreaming) || (openingWebView)) {
      leavingForStreaming = false;
      openingWebView = false;
      return;
    }

    for (String str : new String[] { "jp.co.zaldarix.game.ff13.resumeStreamingSession" }) {
      Intent localIntent = new Intent(str);
      sendBroadcast(localIntent);
    }
  }

  protected void onUserLeaveHint()
  {
    super.onUserLeaveHint();
    // A hand-off calls this just before onPause, which then clears the flags.
    if ((leavingForStreaming) || (openingWebView)) {
      return;
    }

    for (String str : new String[] { "jp.co.zaldarix.game.ff13.stopStreamingSession" }) {
      Intent localIntent = new Intent(str);
      sendBroadcast(localIntent);
    }
  }
}
