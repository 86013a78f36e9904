/*
 * Shows the URL given in the intent_key_open_url extra in a WebView with a title bar and back
 * button. PageTitleWebViewClient updates the title and reports errors. Back, from the button or
 * the base activity's key hook, walks the web history and then starts the activity class given in
 * intent_key_back_activity and finishes. The first load error, or being offline, hides the page
 * and shows a dialog whose close also returns. On user leave it broadcasts the stop-session action
 * when the back activity is StreamingModePreferenceActivity.
 */
package jp.co.zaldarix.game.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zaldarix.game.base.GameBaseActivity;
import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.app.MessageDialogBuilder;
import jp.ralrerio.util.ConnectionChecker;
import jp.ralrerio.log.Logger;
import jp.ralrerio.util.WebViewCleaner;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewContainerActivity extends GameBaseActivity
{
  public static final String INPUT_URL = "https://www.streaming-service.example/game/user/input?";
  public static final String URL_FAQ = "https://www.streaming-service.example/game/faq";
  public static final String URL_CAMPAIN = "https://www.streaming-service.example/game/campaign?notes=%s";
  /**
   * Package-visible so only the first call to showLoadError shows a dialog for this activity's
   * lifetime.
   */
  boolean errorShown;
  TextView titleView;
  private WebView webView;
  private Class backActivity;
  private boolean returningToBack;
  private boolean skipStopBroadcast;

  public WebViewContainerActivity()
  {
    errorShown=false;
  }

  final void navigateBack()
  {
    if (webView.canGoBack())
      webView.goBack();
    else
      returnToBackActivity();
  }

  final void returnToBackActivity()
  {
    // Set before starting the activity so the leave hint caused by this hand-off skips the stop
    // broadcast.
    returningToBack = true;
    startActivityAndFinish(new Intent(this.getApplicationContext(), backActivity));
  }

  private void startActivityAndFinish(Intent intent){
    startActivity(intent);
    finish();
  }

  private void initViews()
  {
    titleView = ((TextView)findViewById(R.id.title_bar_label_text));
    titleView.setText(R.string.web_view_default_title_label);

    Button localButton = (Button)findViewById(R.id.title_bar_left_button);
    localButton.setText(R.string.general_back);
    localButton.setOnClickListener(new BackButtonListener(this));

    webView = (WebView)findViewById(R.id.web_view);
    webView.setWebViewClient(new PageTitleWebViewClient(this));

    WebSettings localWebSettings = webView.getSettings();
    localWebSettings.setJavaScriptEnabled(true);
    webView.setVerticalScrollbarOverlay(true);
    webView.setVerticalScrollBarEnabled(false);
    webView.setOnLongClickListener(new LongClickConsumer(this));
  }

  @Override
  protected void onBackKey()
  {
    navigateBack();
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_web_view_container);

    // Must run before loading or showLoadError, both of which use webView and titleView.
    initViews();

    if (ConnectionChecker.isOnline()) {
      String openUrl=getIntent().getStringExtra("intent_key_open_url");
      Logger.log("openUrl:"+openUrl);
      webView.loadUrl(openUrl);
    } else {
      showLoadError(1);
    }

    // A missing back activity fails creation at once; returnToBackActivity relies on it being set.
    backActivity = (Class)getIntent().getSerializableExtra("intent_key_back_activity");
    if (backActivity == null)
      throw new RuntimeException("notfound INTENT_KEY_BACK_ACTIVITY");

  }

  protected void onDestroy()
  {
    super.onDestroy();
    WebViewCleaner.clean(this, (ViewGroup)findViewById(R.id.root_layout), webView);
    webView = null;
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onUserLeaveHint()
  {
    super.onUserLeaveHint();

    // A hand-off clears both flags and broadcasts nothing. Otherwise the stop broadcast stands in
    // for the preference screen, which skipped its own when it opened this one.
    if ((returningToBack) || (skipStopBroadcast)) {
      returningToBack = false;
      skipStopBroadcast = false;
    }
    else if (backActivity.equals(StreamingModePreferenceActivity.class))
    {
      for (String action:new String[] { "jp.co.zaldarix.game.ff13.stopStreamingSession" }) {
        Intent localIntent=new Intent(action);
        sendBroadcast(localIntent);
      }
    }
  }

  void showLoadError(int errorType)
  {
    // Later errors, such as several failing resources on one page, are ignored once a dialog has
    // been shown.
    if (!errorShown) {
      errorShown=true;
      webView.setVisibility(View.INVISIBLE);
      titleView.setVisibility(View.INVISIBLE);

      MessageDialogBuilder localMessageDialogBuilder=new MessageDialogBuilder();

      // Type 1 is used when offline; any other value gets the general error text.
      if (errorType==1) {
        localMessageDialogBuilder.setTitle(R.string.web_view_network_error_dialog_header);
        localMessageDialogBuilder.setMessage(R.string.web_view_network_error_dialog_message);
        localMessageDialogBuilder.setIcon(R.drawable.icon);
      } else {
        localMessageDialogBuilder.setTitle(R.string.web_view_error_dialog_header);
        localMessageDialogBuilder.setMessage(R.string.web_view_error_dialog_message);
        localMessageDialogBuilder.setIcon(R.drawable.icon);
      }

      localMessageDialogBuilder.setPositiveButton(R.string.general_ok);
      // Any close of the dialog returns to the back activity.
      localMessageDialogBuilder.setResultListener(new DialogCloseListener(this));

      localMessageDialogBuilder.build().show(getSupportFragmentManager(), "dialog");
    }
  }
}
