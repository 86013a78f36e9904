/*
 * Reads the typed pairing code, has PairingCode check it on a worker thread, and on success starts
 * GameStartApp on the UI thread with the code's access URL. A user id, generated at first launch,
 * goes both to the browser settings screen and to GameStartApp. A failure ends the progress
 * display and shows one OK dialog, chosen by PairingCode's error code.
 */
package jp.ralrerio.pairing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;
import java.util.Random;

import jp.co.zaldarix.game.base.GameBaseActivity;
import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.ApplicationConfig;
import jp.ralrerio.browser.BrowserPreferenceActivity;
import jp.ralrerio.util.ConnectionChecker;

/**
 * The start screen: takes the pairing code, checks it with the portal, then lets GameStartApp ask
 * for a session and start streaming. The settings button opens the browser settings.
 */
public class pairingActivity extends GameBaseActivity implements View.OnClickListener
{
	private static final String KEY_USER_ID = "user_id";
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pairing);
		findViewById(R.id.start_button).setOnClickListener(this);
		findViewById(R.id.settings_button).setOnClickListener(this);
		userId = loadUserId();
	}

	/** FREE_ID_HEADER and 8 digits, made once and kept in the default preferences. */
	private String loadUserId()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String id = preferences.getString(KEY_USER_ID, null);
		if (id == null) {
			// The bound makes the number 0 to 99999999, and %08d zero-pads it, so a draw of 42
			// becomes 00000042 after the header.
			id = ApplicationConfig.FREE_ID_HEADER + String.format(Locale.US, "%08d", new Random().nextInt(100000000));
			// Saved so that later launches reuse the same id instead of drawing a new one.
			preferences.edit().putString(KEY_USER_ID, id).apply();
		}
		return id;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.settings_button) {
			Intent intent = new Intent(this, BrowserPreferenceActivity.class);
			intent.putExtra("userinfo", userId);
			startActivity(intent);
		} else if (v.getId() == R.id.start_button) {
			final String code = ((EditText) findViewById(R.id.pairing_code)).getText().toString().trim();
			// A blank entry is rejected as a format error before any thread or network work
			// starts.
			if (code.isEmpty()) {
				showOkDialog(R.string.pairing_error_format);
				return;
			}
			showProgress();
			// pair blocks while the portal answers, so it runs off the UI thread; the progress
			// shown above covers the wait.
			new Thread(new Runnable() {
				@Override
				public void run() {
					pair(code);
				}
			}).start();
		}
	}

	/** Runs off the UI thread: DecocdePairing waits on the portal. */
	private void pair(String code)
	{
		final PairingCode pairingCode = new PairingCode();
		if (!pairingCode.DecocdePairing(code)) {
			dismissProgressDialog();
			int error = pairingCode.getErrorCode();
			// ERROR_FORMAT and ERROR_SERVER get their own messages; any other error code is shown
			// as the code not being found.
			showOkDialog(error == PairingCode.ERROR_FORMAT ? R.string.pairing_error_format
					: error == PairingCode.ERROR_SERVER ? R.string.pairing_error_server
					: R.string.pairing_error_not_found);
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("PREACCESS", MODE_PRIVATE);
				// Built on the UI thread with the PREACCESS preferences; FREEPLAYTIME is narrowed
				// to int here.
				new GameStartApp(pairingActivity.this, preferences, pairingCode.getAccessUrl(), userId, false,
						(int) ApplicationConfig.FREEPLAYTIME).Start();
			}
		});
	}

	public boolean isNetwork()
	{
		return ConnectionChecker.isOnline();
	}

	/**
	 * Both this and showOkDialog post to the UI thread because pair calls them from its worker
	 * thread.
	 */
	public void dismissProgressDialog()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	public void showOkDialog(final int messageId)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(pairingActivity.this)
						.setIcon(R.drawable.icon)
						.setMessage(messageId)
						.setPositiveButton(R.string.general_ok, null)
						.show();
			}
		});
	}
}
