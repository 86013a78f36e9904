/*
 * Runs a game-streaming session. onCreate shows a spinner and a placeholder gamepad, then reads
 * the host, port, token and start time from the intent. startClient starts a local socket
 * receiver, configures the native GCGamePad client and starts a disconnect thread, and a
 * GameSurfaceView then replaces the placeholder. Callbacks from those threads (onNetworkConnected,
 * onNativeThreadStop, onLocalSocketStop) drive the spinner, the error dialog and stopGame.
 * Lifecycle methods pause the remote game, post a notification and arm a 15-minute timer in the
 * background. Static flags foreground, pendingAlert and resumeState defer UI work to onResume when
 * events arrive in the background.
 */
package jp.co.zaldarix.game.activity;

import android.support.v4.app.NotificationCompat;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;

import jp.co.zaldarix.game.base.GameBaseActivity;
import jp.co.zaldarix.game.ff13.R;
import jp.co.zaldarix.game.gcdongle.GameSurfaceView;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.co.zaldarix.game.strings.DialogStrings;
import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.log.Logger;

public class StreamingModeActivity extends GameBaseActivity implements View.OnClickListener
{
	static NotificationManager notificationManager;
	/**
	 * True from onNetworkConnected until stopGame or onDestroy; it selects the options menu and
	 * lets stopRenderTimer request a render.
	 */
	static boolean sessionActive = false;
	static StreamingModeActivity current;
	public String userInfo;
	private static NetworkDisconnectThread localClient = null;
	private static LocalSocketServerThread receiverThread = null;
	static GameSurfaceView dongleView = null;
	static View gamepadView;
	static View menuView;
	/**
	 * While non-null, onResume rebuilds the game's own gamepad around the surface and
	 * onWindowFocusChanged re-measures it; onCreate and stopGame clear it.
	 */
	static String currentGameName = null;
	static int gameIndex = 0;
	/**
	 * Order matters: onResume matches the lowercased game name against these entries and branches
	 * on the position, with index 6 getting the menu overlay and forced gamepad mode.
	 */
	static String[] gameNames = {"squareenixfinalfantasyvii","squareenixff8","squareenixffxiii","squareenixseasonofmystery",
		"squareenixlastremnant","squareenixffxiii2","squareenixmurderedsoulsuspect"};
	static ViewGroup rootView;
	/**
	 * Nonzero means an error dialog was raised while in the background; onResume shows it and
	 * showSessionDialog resets it to 0.
	 */
	static int pendingAlert = 0;
	private static int resumeState = 0; // 0 = none, 1 = progress dialog shown, 2 = dismiss deferred until resume
	/**
	 * False from the end of onPause until near the end of onResume; dialog and spinner code checks
	 * it to choose between acting now and deferring.
	 */
	static boolean foreground = true;
	/**
	 * Polled by startClient for about 210 ms before the disconnect thread starts.
	 */
	static boolean localSocketReady = false;
	boolean gamepadShown = true;
	boolean needsLayout = false;
	boolean gamepadMode = true;
	int menuMode = 0;
	/**
	 * True from readIntentExtras until the connection arrives or stopGame; while set, onResume
	 * does not read the extras again and onClick ignores the settings button.
	 */
	boolean sessionStarted = false;
	/**
	 * Set when the settings screen is opened, so the next onPause arms ExitTimeoutTask instead of
	 * pausing the game and posting a notification.
	 */
	private boolean transitioningToPreference = false;
	/**
	 * Created in every onPause and cleared in onResume, so non-null means the activity is in the
	 * background.
	 */
	private Timer idleTimer = null;
	private Timer renderTimer = null;
	private boolean vibrationEnabled = false;
	private StopReceiver stopReceiver = new StopReceiver(this);
	private ResumeReceiver resumeReceiver = new ResumeReceiver(this);
	private GamePadInputHandler motionHandler = null;
	private String dialogMessage = null;
	private String dialogTitle = null;
	/**
	 * StreamingModeからの再接続
	 *　Intentからパラメータを取得し接続を開始
	 *
	 * @param hostname String サーバーホスト名
	 * @param port int サーバーポート
	 * @param securityToken String セキュリティトークン
	 */
	private void startSessionFromIntent(String hostname, int port, String securityToken,long start_time_tmp)
	{
		//開始時刻一定時間過ぎたものは同、エラーとする
		long time_line = System.currentTimeMillis() - 5000;
		Logger.log("streaming","startSession hostname:" + hostname + " port:" + Integer.toString(port) + " start_time" + Long.toString(start_time_tmp) + " time_line" + Long.toString(time_line) );
				
        // Rejects missing extras and any start time older than 5 seconds. With now at 100000, a
        // start time of 94000 is below the cutoff 95000 and fails; absent extras give port 0 and
        // start time 0, which also fail.
        if (hostname == null || port == 0 || securityToken == null || start_time_tmp < time_line )
		{
			String msg = DialogStrings.getNormalErrorText();
			setDialogText(DialogStrings.getLoginErrorHeader(), msg);
			
			// In the background the dialog is left to onResume through pendingAlert.
			if(foreground) {
				showSessionDialog();
			} else {
				pendingAlert = 1;
			}
    		return;
		}
		
		startClient(hostname, port, securityToken);
		
		// The placeholder gamepad added in onCreate is dropped; from here the content is only the
		// game surface until onResume rebuilds it.
		rootView.removeAllViews();

		setContentView(rootView);
		
		dongleView = new GameSurfaceView(SharedApplication.getInstance().getApplicationContext());
		
		dongleView.start();
		
		rootView.addView(dongleView);
	}

	void setDialogText(String title, String message)
	{
		dialogMessage = message;
		dialogTitle = title;
	}
	
	/**
	 * A nonzero state sends input 116 and mutes the native audio, and zero sends 117 and unmutes
	 * it. When the send succeeds, a daemon timer runs the matching release task 150 ms later.
	 */
	private void handlePauseButton(int state)
	{
		Timer timer;
		
		if (state != 0)
		{
			if (GCGamePad.sendInput(116, 1))
			{
				timer = new Timer("PauseButtonReleaseTimer", true);
				timer.schedule(new Button116ReleaseTask(this), 150);
			}
			GCGamePad.pauseAudio(1);
		}
		else
		{
			if (GCGamePad.sendInput(117, 1))
			{
				timer = new Timer("PauseButtonReleaseTimer", true);
				timer.schedule(new Button117ReleaseTask(this), 150);
			}
			GCGamePad.pauseAudio(0);
		}
	}
	
	/**
	 * 通知センターに対して通知の追加および削除をするメソッド
	 *
	 * @param flag boolean true:追加 false:削除
	 */
	private void setNotification(boolean flag)
	{
		// Below API 11 nothing is posted or cancelled, and notificationManager keeps whatever
		// value it had.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		notificationManager = (NotificationManager)getSystemService(StreamingModeActivity.NOTIFICATION_SERVICE);

        if(flag)
		{
	        // 通知選択時のIntent生成
	        Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
	        // SINGLE_TOP returns to this running instance through onNewIntent rather than creating
	        // a new one.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
	        PendingIntent pendingIntent = PendingIntent.getActivity( getApplicationContext(), 0, intent, 0);
	        
			// 通知領域にアイコン等を表示
	        
	        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
	        	.setSmallIcon(R.drawable.notification_icon) // 通知ステータスバーに表示されるアイコン
	        	.setContentTitle(getResources().getString(R.string.app_title)) // Notification Barに表示されるテキスト
	        	.setContentText(getResources().getString(R.string.notification_message)) // 通知の本文
	        	.setAutoCancel(true)
	        	.setTicker(getResources().getString(R.string.notification_ticker))
	        	.setContentIntent(pendingIntent);
			// The string resource id doubles as the notification id.
			notificationManager.notify(R.string.notification_message, notificationBuilder.build());
		}
		else
		{
			// Removes every notification of this app, not only the one posted above.
			notificationManager.cancelAll();
		}
	}
	/**
	 * Interruption ends the wait early and is otherwise ignored.
	 */
	private void sleepMillis(int wait)
	{
		try
		{
			Thread.sleep(wait);
		}
		catch (InterruptedException e1)
		{
		}
	}
	
	private void updateGamepadLayout()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The space left for the controls is the screen height minus the gamepad view's measured
		// height, which is 0 until that view has been laid out.
		int currentDHeight = metrics.heightPixels - gamepadView.getMeasuredHeight();
		ImageView gamepad_dpad_bg = (ImageView) findViewById(R.id.gamepad_dpad_bg);
		OnScreenGamepad.measureLayout(gamepad_dpad_bg, currentDHeight);
	}
	
	
	
	private void readIntentExtras()
	{
		Logger.log("streaming","commonInit");
		// Set before the extras are read, so an onResume during the connection does not start a
		// second client.
		sessionStarted = true;

		long start_time_tmp = 0;
		// extraを取得する場合はBundleを経由する
		Intent intent_tmp = this.getIntent();
		String hostname = null;
		String securityToken = null;
		int port = 0;
		
		Bundle extras = intent_tmp.getExtras();
		// Without extras every value keeps its default, and startSessionFromIntent reports a login
		// error.
		if(extras != null){
			hostname = extras.getString("hostname");
			port = extras.getInt("port");
			securityToken = extras.getString("securitytoken");
			start_time_tmp = extras.getLong("starttime");
			userInfo = extras.getString("userinfo");
		}
		startSessionFromIntent(hostname, port, securityToken,start_time_tmp);
	}
	
	final void stopGame()
	{
		Logger.log("stopSession(StreamingMode)");

		for (String action : new String[] { "jp.ralrerio.browser.stopWebSession" })
		{
			sendBroadcast(new Intent(action));
		}
		
		if (foreground)
		{
			hideProgress();
		} else {
			// In the background the spinner is left up and resumeState 1 is recorded instead.
			resumeState = 1;
		}

		// GCGamePad is stopped only when a client was started.
		if (localClient != null)
		{
			GCGamePad.stop();
			localClient = null;
		}
		
		if (receiverThread != null)
		{
			// The thread reference is kept, so onDestroy can still close its server socket.
			receiverThread.requestStop();
		}
		
		if (dongleView != null)
		{
			dongleView.stop();
			dongleView = null;
			// onResume rebuilds the layout around the surface only for a running game.
			currentGameName = null;
		}
		
		OnScreenGamepad.stopSession();
		
		sessionActive = false;
		sessionStarted = false;
		
		notificationManager.cancelAll();
	}

	/**
	 * ネットワーク経路で異常が発生時のアラート表示を行うメソッド
	 *
	 */
	final void showSessionDialog()
	{
		// Socket and timer threads call this too: the dialog is built on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			runOnUiThread(new Runnable() { public void run() { showSessionDialog(); } });
			return;
		}
		hideProgress();
		resumeState = 0;
		// Shown now, so the next onResume does not show it again.
		pendingAlert = 0;
		
		// Falls back to the generic login error texts when setDialogText left a field null.
		if (dialogTitle == null)
		{
			dialogTitle = DialogStrings.getLoginErrorHeader();
		}
		if (dialogMessage == null)
		{
			dialogMessage = DialogStrings.getNormalErrorText();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(getResources().getString(R.string.general_ok), new DismissAndFinishClickListener(this));
		builder.setOnCancelListener(new DismissAndFinishCancelListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	private void openSettings()
	{
		needsLayout = true;
		Intent intent = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
		// The preference screen gets gamepadmode 1 only for the game at index 6, whose gamepad
		// mode onResume forces.
		if(gameIndex == 6){
			intent.putExtra("gamepadmode", 1);
		}else{
			intent.putExtra("gamepadmode", 0);
		}
		intent.putExtra("userinfo", userInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void startClient(String hostname, int port, String securityToken)
	{
		Logger.log("streaming","startClient");

		// The receiver thread is started before the native client is pointed at the same socket
		// name, and the wait below gives it time to set localSocketReady.
		receiverThread = new LocalSocketServerThread(this, "jp.co.zaldarix.game.ff13.comittee");
		receiverThread.start();

		localClient = new NetworkDisconnectThread(this);
		
		GCGamePad.setLocalsocketName("jp.co.zaldarix.game.ff13.comittee");
		GCGamePad.setServerAddress(hostname, port);
		GCGamePad.setSecurityToken(securityToken);
		
		// Defaults of 44100 Hz and 1024 frames apply below API 17 or when the device reports
		// nothing; otherwise the device's native output values are used.
		int sample = 44100;
		int buffer = 1024;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			String stmp = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			if (stmp != null)
			{
				sample = Integer.parseInt(stmp);
			}
			stmp = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if (stmp != null)
			{
				buffer = Integer.parseInt(stmp);
			}
		}
		GCGamePad.setOpenslesAudio(sample, buffer);

		// Waits at most 21 sleeps of 10 ms, about 210 ms, and the disconnect thread starts whether
		// or not the socket became ready.
		int count = 0;
		while (!localSocketReady)
		{
			sleepMillis(10);
			if (++count > 20)
			{
				break;
			}
			Logger.verbose("streaming","waiting isReadyLocalSocket==TRUE");
		}
		localClient.start();
		
		// Below API 12 motionHandler stays null, and both dispatch overrides fall through to
		// default handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			motionHandler = new GamePadInputHandler(this);
		}
		
    	return;
    }

	public void onReceiveBuffer(byte[] recvData, int size)
	{

	}
	
	protected void onNativeThreadStop()
	{
		Logger.log("streaming","onStopNativeThread");

		// Close reasons 1 and 6 end with the login error dialog, left open until the user
		// dismisses it; any other reason stops the game and closes the activity at once.
		int endcode = GCGamePad.getServerSideCloseReason();
		int closekey = GCGamePad.getServerSideCloseKey();
		
		Logger.log("endcode = " +Integer.toString(endcode)+ "closekey =" +Integer.toString(closekey));
		if (endcode == 1 || endcode == 6)
		{
			String msg = DialogStrings.getNormalErrorText();
			
			setDialogText(DialogStrings.getLoginErrorHeader(), msg);
			
			if(foreground) {
				showSessionDialog();
			} else {
				pendingAlert = 1;
			}
		} else {
			stopGame();
	        finish();
		}
		
		
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent aEvent)
	{
		if ((motionHandler != null) && motionHandler.onMotionEvent(aEvent))
			return true;
		return super.dispatchGenericMotionEvent(aEvent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if ((motionHandler != null) && motionHandler.onKeyEvent(event))
			return true;
		switch (event.getAction())
		{
		case KeyEvent.ACTION_DOWN:
			Logger.log("KeyCode", "KeyCode:6=" + event.getKeyCode());
			switch (event.getKeyCode())
			{
			// End-call stops the game, but the event still goes on to the base class.
			case KeyEvent.KEYCODE_ENDCALL:
				stopGame();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}


	protected void onLocalSocketStop()
	{
		Logger.log("streaming","onStopLocalSocketReceiverThread");

		// Losing the local socket tears the whole session down without a dialog.
		stopGame();
	}

	public void onNetworkConnected()
	{
		// If the connection arrives in the background, resumeState 2 defers hiding the progress
		// dialog to onResume. sessionStarted is cleared only now, so an onResume before the
		// connection does not read the extras again and start a second client.
		sessionActive = true;
		sessionStarted = false;
		if (foreground)
		{
			hideProgress();
			resumeState = 0;
		}
		else
		{
			resumeState = 2;
		}

		Logger.log("streaming","Ueda connect with network");

		// StatusReportTask runs once after 10 seconds unless stopRenderTimer cancels it first.
		renderTimer = new Timer("RenderTimer", true);
		renderTimer.schedule(new StatusReportTask(this), 10000);

		// idleTimer is non-null only between onPause and onResume. A connection completed in the
		// background therefore pauses the game again after 500 ms, unless the user went to
		// settings.
		if (idleTimer != null)
		{
			try
			{
				// This sleep blocks whichever thread delivered the connection callback.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				Logger.log(e);
			}

			Logger.log("streaming","Ueda connect with network   STOP");
			if (!transitioningToPreference)
			{
				Logger.log("streaming","Ueda connect with network   STOP EXEC");
				setNotification(true);
				handlePauseButton(1);
				GCGamePad.pauseAudio(1);
			}
		}
	}

	public void stopRenderTimer()
	{
		// Cancels a pending StatusReportTask and asks for one render, but only for a live session
		// that has a surface.
		if (renderTimer != null)
		{
			renderTimer.cancel();
			renderTimer.purge();
			renderTimer = null;
		}
		if (!sessionActive)
		{
			return;
		}
		if (dongleView != null)
		{
			dongleView.requestRender();
		}
	}

	@Override
	public void onClick(View v) {
		
		// Taps reach the on-screen gamepad before the check below, even while connecting.
		OnScreenGamepad.onTap(v);
		
		if (sessionStarted) {
			return;
		}

		switch (v.getId()) {
		case R.id.settings:
			OnScreenGamepad.vibrate();
			openSettings();
			transitioningToPreference = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		// Lays out the controls again only after the settings screen or a game rebuild has set
		// needsLayout.
		if (needsLayout)
		{
			updateGamepadLayout();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		current = this;
		Logger.log("streaming","onCreate");
		
		needsLayout = false;
		
		// The StreamingFrameLayout root is static and reused by the onResume rebuilds.
		rootView = new StreamingFrameLayout(this, this);
		currentGameName = null;
		// Looked up by name, with the compiled R id used only when the lookup gives 0.
		int layoutID = this.getResources().getIdentifier("streaming_gamepad", "layout", this.getPackageName());
		if (layoutID != 0)
		{
			gamepadView = getLayoutInflater().inflate(layoutID, null);
		}
		else
		{
			gamepadView = getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
		}
		
		rootView.addView(gamepadView);
		
		setContentView(rootView);
		
		// The spinner stays until onNetworkConnected, an error dialog or stopGame hides it.
		showProgress();
		resumeState = 1;
		
		// The loader fills up to 50 rows of resource name and type and returns how many it used.
		// Each row then becomes a resource id, which is 0 when not found.
		String[][] layoutLookup = new String[50][2];
		int count = OnScreenGamepad.loadLayoutDefault(this, current, rootView, gamepadView, layoutLookup);
		int[] layoutCodes = new int[count];
		for (int i = 0; i < count; ++i)
		{
			layoutCodes[i] = this.getResources().getIdentifier(layoutLookup[i][0], layoutLookup[i][1], this.getPackageName());
		}

		OnScreenGamepad.applyCodesDefault(layoutCodes);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rootView.setKeepScreenOn(true);
		// The connection starts here, before the stop and resume receivers are registered.
		readIntentExtras();
		registerReceiver(stopReceiver, new IntentFilter("jp.co.zaldarix.game.ff13.stopStreamingSession"));
		registerReceiver(resumeReceiver, new IntentFilter("jp.co.zaldarix.game.ff13.resumeStreamingSession"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Logger.log("onCreateOptionsMenu");
		
		MenuInflater menuInflater = getMenuInflater();
		if (sessionActive)
		{
			menuInflater.inflate(R.menu.client_menu, menu);
		}
		else
		{
			menuInflater.inflate(R.menu.client_stb_menu, menu);
		}
		
		return true;
	}
	@Override
	protected void onDestroy()
	{
		Logger.log("streaming","onDestroy");
		if (foreground)
		{
			hideProgress();
		}
		resumeState = 0;
		setNotification(false);
		
		unregisterReceiver(stopReceiver);
		unregisterReceiver(resumeReceiver);
		
		if (notificationManager != null)
		{
			notificationManager.cancelAll();
		}

		sessionActive = false;
		localClient = null;
		if (receiverThread != null)
		{
			try {
				if(receiverThread.serverSocket != null) {
					receiverThread.serverSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			receiverThread = null;
		}
		dongleView = null;
        // Ending the process discards all static session state, so a later launch starts from the
        // field defaults.
        android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Logger.log("streaming","onNewIntent");
		super.onNewIntent(intent);
		
		// Stores the new intent, so the next readIntentExtras reads its extras; onResume runs it
		// when no session is active or starting.
		setIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		Logger.log("onOptionsItemSelected");
		boolean result = true;
		
		switch (menuItem.getItemId())
		{
		    case R.id.system_menu:
			// Sends input 20 as a press followed at once by a release.
			GCGamePad.sendInput(20, 1);
			GCGamePad.sendInput(20, 0);
			break;
		case R.id.settings:
			OnScreenGamepad.vibrate();
			openSettings();
			transitioningToPreference = true;
			break;
		default:
			result = super.onOptionsItemSelected(menuItem);
			break;
		}
		
		return result;
	}

	@Override
	protected void onPause()
	{
		Logger.log("streaming","onPause");
		
		super.onPause();
		
		// Held on-screen inputs are released so none stays pressed while the activity is away.
		OnScreenGamepad.releaseAllInputs();
		
		if (dongleView != null)
		{
			dongleView.onPause();
		}
		
		// If not finishing, leaving for settings arms ExitTimeoutTask, and any other exit pauses
		// the game, posts the return notification and arms StreamingTimeoutTask. A finishing
		// activity arms ConnectionCheckTask. Each timer is a daemon that fires after 900000 ms, 15
		// minutes.
		if (!isFinishing())
		{
			Logger.log("streaming","isFinishing");
			if (!transitioningToPreference)
			{
				setNotification(true);
				handlePauseButton(1);
				GCGamePad.pauseAudio(1);
				
				idleTimer = new Timer("BackgroundedIdleTimer", true);
				idleTimer.schedule(new StreamingTimeoutTask(this), 900000);
			}
			else
			{
				Logger.log("streaming","not transitToPreference!");
				transitioningToPreference = false;
				idleTimer = new Timer("BackgroundedIdleTimer", true);
				idleTimer.schedule(new ExitTimeoutTask(this), 900000);
			}
		}
		else
		{
			Logger.log("streaming","not isFinishing");
			idleTimer = new Timer("BackgroundedIdleTimer", true);
			idleTimer.schedule(new ConnectionCheckTask(this), 900000);
			Logger.log("streaming","onPause finish");
		}
		
		// Set last, so anything raised from now on is deferred to onResume.
		foreground = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		Logger.log("onPrepareOptionsMenu");

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		Logger.log("streaming","onResume");

		// Cancelling here keeps the 15-minute task armed in onPause from firing.
		if (idleTimer != null)
		{
			idleTimer.cancel();
			idleTimer.purge();
			idleTimer = null;
		}
		
		setNotification(false);
		
		SharedPreferences settings =
			PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		// Rebuilds the screen for the running game: the surface first, then the game's gamepad
		// layout and, for index 6, its menu overlay.
		if (currentGameName != null)
		{
			gameIndex = -1;
			
			rootView.removeAllViews();
			setContentView(rootView);
			rootView.addView(dongleView);
			
			// For example, "SquareEnixFF8" becomes "squareenixff8" at index 1 and loads layout
			// squareenixff8, or squareenixff8_2 when gamepad mode is off. An unknown name leaves
			// the index at -1.
			String gameName = currentGameName.toLowerCase();
			for(int idx=0;idx<gameNames.length;idx++){
				if(gameNames[idx].equals(gameName)){
					gameIndex = idx;
					break;
				}
			}
			
			boolean useGamepadMode = false;
			useGamepadMode = settings.getBoolean("streaming_gamepad_mode_checkbox_key", true);
			if(gameIndex == 6){
				useGamepadMode = true;
				int identifier = StreamingModeActivity.current.getResources().getIdentifier(gameName + "_menu", "layout", StreamingModeActivity.current.getPackageName());
				StreamingModeActivity.menuView = StreamingModeActivity.current.getLayoutInflater().inflate(identifier, null);
				StreamingModeActivity.current.menuMode = 0;
			}
			int layoutID = -1;
			if(useGamepadMode){
				layoutID = this.getResources().getIdentifier(gameName, "layout", StreamingModeActivity.current.getPackageName());
			}else{
				layoutID = this.getResources().getIdentifier(gameName + "_2", "layout", StreamingModeActivity.current.getPackageName());
			}
	
			// A missing game layout falls back to the generic gamepad, and the loader chain below
			// then uses the full loader for it.
			if (layoutID != 0)
			{
				gamepadView= getLayoutInflater().inflate(layoutID, null);
			}
			else
			{
				gamepadView= getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
			}
			
			rootView.addView(gamepadView);
			if(gameIndex == 6){
				//menu
				rootView.addView(menuView);
			}
			// The chosen loader fills the rows that the loop below turns into resource ids for the
			// applyCodes call selected afterwards.
			String[][] layoutLookup = new String[50][2];
			int count = 0;
			
			if (gameIndex == 0) {
				count = OnScreenGamepad.loadLayoutAlt(this, current, rootView, gamepadView, layoutLookup);
			} else if (gameIndex == 3) {
				count = OnScreenGamepad.loadLayoutSub(this, current, rootView, gamepadView, layoutLookup);
			} else if (gameIndex == 7 || gameIndex == 8 || gameIndex == 9) {
				count = OnScreenGamepad.loadLayoutMinimal(this, current, rootView, gamepadView, layoutLookup);
			} else if (gameIndex != 4 && layoutID != 0) {
				
				if(gameIndex == 6){
					count = OnScreenGamepad.loadLayoutMenu(StreamingModeActivity.current, StreamingModeActivity.current, rootView, gamepadView, layoutLookup);
				} else {
					count = OnScreenGamepad.loadLayoutDefault(this, current, rootView, gamepadView, layoutLookup);
				}
			} else {
				count = OnScreenGamepad.loadLayoutFull(this, current, rootView, gamepadView, layoutLookup);
			}
			int[] layoutCodes = new int[count];
			for (int i = 0; i < count; ++i)
			{
				layoutCodes[i] = this.getResources().getIdentifier(layoutLookup[i][0], layoutLookup[i][1], this.getPackageName());
			}
			
			// && binds tighter than ||, so index 0 always takes the alt codes, while index 1 takes
			// them only when its layout exists.
			if (gameIndex == 0 || gameIndex == 1 && layoutID != 0) {
				OnScreenGamepad.applyCodesAlt(layoutCodes);
			} else if (gameIndex == 3) {
				OnScreenGamepad.applyCodesSub(layoutCodes);
			} else if (gameIndex == 7 || gameIndex == 8 || gameIndex == 9) {
				OnScreenGamepad.applyCodesMinimal(layoutCodes);
			} else if (gameIndex != 4 && layoutID != 0) {
				if(gameIndex == 6) {
					OnScreenGamepad.applyCodesMenu(layoutCodes);
				} else {
					OnScreenGamepad.applyCodesDefault(layoutCodes);
				}
			} else {
				OnScreenGamepad.applyCodesFull(layoutCodes);
			}

			gamepadMode = useGamepadMode;
			needsLayout = true;
			// The sub layout of the game at index 6 starts hidden.
			if (gameIndex == 6 ){
				current.findViewById(R.id.gamepad_layout_sub).setVisibility(View.INVISIBLE);

			}
		}
		
		gamepadShown = settings.getBoolean("streaming_gamepad_show_checkbox_key", true);
		
		RelativeLayout gamepadLayout =
			(RelativeLayout)findViewById(R.id.gamepad_layout);
		
		
		if (gamepadLayout != null)
		{
			if (gamepadShown)
			{
				gamepadLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				gamepadLayout.setVisibility(View.INVISIBLE);
			}
		}
		
		// Vibration is on only when the gamepad is shown and its preference, default off, is set.
		vibrationEnabled =
			gamepadShown && settings.getBoolean("streaming_vibration_checkbox_key", false);
		
		OnScreenGamepad.setFadeOut(gamepadShown, vibrationEnabled);
		
		// Sends the resume input and unmutes audio on every resume, including the first.
		handlePauseButton(0);
		GCGamePad.pauseAudio(0);
		
		if (dongleView != null)
		{
			dongleView.onResume();
		}
		
		// Reconnects from the current intent when no session is active or connecting, such as
		// after stopGame or a notification relaunch.
		if (!sessionActive && !sessionStarted)
		{
			readIntentExtras();
		}
		
		// Set before the deferred work below. An error raised by readIntentExtras above while
		// foreground was still false sets pendingAlert and is shown right here.
		foreground = true;
		
		if (pendingAlert != 0)
		{
			showSessionDialog();
		}
		// Completes a spinner dismissal that onNetworkConnected deferred.
		if (resumeState == 2)
		{
			hideProgress();
			resumeState = 0;
		}
	}

	@Override
	protected void onStop()
	{
		Logger.log("streaming","onStop");
		
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The first touch after a rebuild re-measures the controls once.
		if (needsLayout)
		{
			needsLayout = false;
			updateGamepadLayout();
		}
		
		// Touches are always consumed, and touchHandler receives whatever messages OnScreenGamepad
		// posts.
		OnScreenGamepad.onTouchEvent(touchHandler, event, gamepadShown);
		
		return true;
	}


	static final Handler touchHandler =
			new GamepadMessageHandler();

	@Override
	protected void onUserLeaveHint()
	{
		Logger.log("streaming","onUserLeaveHint");
		super.onUserLeaveHint();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Logger.log("streaming","onWindowFocusChanged");
		// While a game is running, the controls are re-measured on every focus change, not only
		// after a rebuild.
		if (needsLayout || currentGameName != null)
		{
			needsLayout = false;
			updateGamepadLayout();
		}
	}
}
