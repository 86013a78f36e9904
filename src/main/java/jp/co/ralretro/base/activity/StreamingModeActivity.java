/*
 * Runs one game streaming session inside an activity. startGame reads the connection extras from
 * the launching intent and sets audio and render mode in GCGamePad. It creates either a
 * ClientBufferView or a VideoSurfaceView, depending on the system type, and then starts a
 * GameThread. The native layer calls back on its own threads through recvAppMsgCallbackForNative,
 * renderCallbackForNative and stopCallbackForNative; these reach the UI through the static
 * mHandler, runOnUiThread and the static mStreamingModeActivity and m_b flags. When the activity
 * leaves the foreground, onPause pauses the views, sends a pause key, posts a notification and
 * arms a 180-second idle timer, and onResume undoes this. Error dialogs wait in dialogTitle,
 * dialogMessage and pendingAction while the activity is hidden. One of two StreamingUiControl
 * fragments, chosen by a shared preference, draws the on-screen controls and receives touches and
 * clicks.
 */
package jp.co.ralretro.base.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ErrorStrings;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import audio.AudioConfig;
import common.BaseActivity;
import jp.co.ralretro.base.R;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.browser.GCBrowserActivity;
import jp.ralrerio.log.Logger;
import render.ClientBufferView;
import render.VideoSurfaceView;
import ui.GamepadInputHandler;
import ui.StreamingUiControl;

/**
 * Much of its state is static so that native callbacks, which carry no instance, can read it;
 * mStreamingModeActivity points back to the current instance.
 */
public class StreamingModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key under which a MESSAGE_TYPE_GAME_CONFIG message carries its int array.
     */
    private static final String MESSAGE_KEY = "sendValue";
    /**
     * Message codes for mHandler, which is also passed to StreamingUiControl.setup; this class
     * posts GAME_CONFIG, FAIL_START, FAIL_START_OTHER and CONNECT_SERVER itself.
     */
    private static final int MESSAGE_TYPE_DPAD = 1;
    private static final int MESSAGE_TYPE_KEY = 2;
    private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
    private static final int MESSAGE_TYPE_MOUSE_POS = 4;
    private static final int MESSAGE_TYPE_ANALOGL = 5;
    private static final int MESSAGE_TYPE_ANALOGR = 6;
    private static final int MESSAGE_TYPE_MODECHG = 7;
    private static final int MESSAGE_TYPE_GAME_CONFIG = 10;
    private static final int MESSAGE_TYPE_FAIL_START = 11;
    private static final int MESSAGE_TYPE_FAIL_START_OTHER = 12;
    private static final int MESSAGE_TYPE_CLOSEMENU = 20;
    private static final int MESSAGE_TYPE_CONNECT_SERVER = 30;
    private static final int MESSAGE_TYPE_START_RENDER = 41;
    /**
     * Bundle key for the GAMESTART value, other than 1, that goes with MESSAGE_TYPE_FAIL_START.
     */
    private static final String MESSAGE_ERROR = "error";
    private static final String TAG = "streaming";
    /**
     * Also serves as the zero for the port and start-time defaults, the PendingIntent request code
     * and flags, and the unpaused state passed to GCGamePad.setPause.
     */
    private static final int GAMEPAD_RES_NONE = 0;
    /**
     * onCreate builds only the control for the preferred mode; onResume builds the control for a
     * new mode and nulls the other one.
     */
    static StreamingUiControl mStreamingUiControl = null;
    static StreamingUiControl mStreamingUiControlSub = null;
    private static int gameIndex = 0;

    public static final String LOCAL_FILE = "squareenix_ff13";

    private GameThread gameThread = null;

    private View loadingView;

    private View gamepadModeView;
    private View gamepadModeSubView;

    /**
     * Title taken from an INPUTCONFIG message; onCreate resets it to null, and once it is set,
     * every onWindowFocusChanged refreshes the controls.
     */
    static String gameTitle = null;

    private ViewGroup rootLayout;

    /**
     * Filled from intent extras in startGame; userInfo goes into GAMESTART messages and the
     * preference screen, and systemType picks the sample rate and render path.
     */
    static String userInfo = null;
    static String systemType = null;
    private boolean purchase = false;
    private int playTime = 0;
    @SuppressLint("HandlerLeak")
    static final Handler mHandler = new StreamingHandler(Looper.myLooper());
    VideoSurfaceView videoView = null;
    private boolean gamepadShowEnabled = true;
    /**
     * Set after controls are built; the next touch or focus change calls refreshUiControl once and
     * clears it, while onContentChanged refreshes without clearing.
     */
    boolean needsRefresh = false;
    /**
     * Mode the controls were actually built for; onResume compares it with the preference to
     * detect a switch.
     */
    private boolean gamepadModeActive = true;
    /**
     * Static, so once the game-config message has been posted it is never posted again for the
     * life of the process.
     */
    private static boolean m_bConnectGame = false;
    /**
     * Set when the expected title's or ribbon config arrives, or after a portal message;
     * stopCallbackForNative clears it.
     */
    private static boolean m_bstartingGame = false;
    /**
     * Set by the exit-confirmation message; in input-only sessions it keeps handleGameStatus from
     * reporting a timeout.
     */
    private static boolean m_bSystemEnd = false;

    /**
     * Armed for 10 seconds by startConnectTimer; the first renderCallbackForNative cancels it.
     */
    static Timer mRenderTimer = null;

    private static ClientBufferView gcclientBuffuerView = null;
    /**
     * Makes an input-only session send its GAMESTART app message at most once.
     */
    private static boolean m_bStartGameMsg = false;
    public static final String INTENT_KEY_RESTART_GAME = "restart_game";
    public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.ff13.resumeStreamingSession";
    public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.ff13.stopStreamingSession";

    private static final int ANALOG_MAX_DATA = 65535;
    private static final int ANALOG_MIN_DATA = -65535;

    /**
     * True from startGame until onConnected or stopGame; while true, onResume does not start
     * another session and onClick ignores the buttons.
     */
    boolean sessionStarted = false;
    /**
     * Set when the settings screen opens from onClick, so the following onPause skips hiding
     * controls and uses idle task code 1.
     */
    private boolean pausedByMenu = false;

    /**
     * The 180-second timer armed in onPause and cancelled in onResume; a non-null value tells
     * onConnected that the activity is in the background.
     */
    private Timer idleTimer = null;
    /**
     * Code 1 goes with the stop broadcast and code 0 with the resume broadcast; onCreate registers
     * both and onDestroy unregisters them.
     */
    private StreamReceiver stopReceiver = new StreamReceiver(this, 1);
    private StreamReceiver resumeReceiver = new StreamReceiver(this, 0);
    /**
     * Game state that handleGameStatus treats like state 0 with a set system error in input-only
     * sessions, leading to the exit-confirmation message.
     */
    private static final int MURDEREDSOULSUSPECT = 6;
    private static final int GC_AXIS_ANALOGL_X = 0x0080;
    private static final int GC_AXIS_ANALOGL_Y = 0x0081;
    private static final int GC_AXIS_ANALOGR_X = 0x0082;
    private static final int GC_AXIS_ANALOGR_Y = 0x0083;
    private static final int GC_AXIS_MOUSE_X = 0x0100;
    private static final int GC_AXIS_MOUSE_Y = 0x0101;
    private static final int GC_AXIS_MOUSE_BUTTON_LEFT = 0x0102;
    private static final int GC_AXIS_MOUSE_BUTTON_RIGHT = 0x0103;
    private static final String INPUT_DEVICE_HEADER = "SQEX ";
    private static final String INPUT_DEVICE_FOOTER = ";Android";
    /**
     * Header, title and footer joined into the device name that onConnected passes to
     * GCGamePad.setInputDevice.
     */
    private static final String INPUT_DEVICE_VALUE = ((INPUT_DEVICE_HEADER + "SquareEnixFFXIII") + INPUT_DEVICE_FOOTER);
    /**
     * 1 means a dialog waits for the next visible onResume; showDialog resets it to 0.
     */
    private int pendingAction = 0;
    /**
     * 1 at creation and when stopGame runs hidden, 2 when the connection completes while hidden
     * (onResume then dismisses progress), 0 once handled.
     */
    private int pendingState = 0;
    /**
     * False from onPause until the onResume that finds bit 1 set in pauseFlags.
     */
    private boolean activityVisible = true;
    private GamepadInputHandler inputHandler = null;
    /**
     * onPause sets bit 1 and onStop sets bit 2; onResume clears all bits only when bit 1 is set.
     */
    private int pauseFlags = 0;
    /**
     * Kept until showDialog runs; a null value makes showDialog fall back to default strings.
     */
    private String dialogMessage = null;
    private String dialogTitle = null;
    /**
     * Set in onCreate; static callbacks read purchase and playTime through it and post to the UI
     * thread with it, so it must be set before they fire.
     */
    static StreamingModeActivity mStreamingModeActivity = null;
    /**
     * Assigned on every setNotification call; stopGame calls cancelAll on it, which requires
     * setNotification to have run first, as onResume always does.
     */
    static NotificationManager notificationManager;
    /**
     * True when the security token contains INPUTONLY; the client buffer view is then never
     * paused, resumed or asked to render.
     */
    static boolean m_bInputonly = false;
    /**
     * Set by onConnected and cleared by stopGame and onDestroy; render requests go out only while
     * it is true, and onResume skips startGame while it is true.
     */
    static boolean gameServerConnected = false;

    static native void gc_set_object();

    static void returnToBrowser(StreamingModeActivity streamingModeActivity) {
        new Intent(streamingModeActivity.getApplicationContext(), GCBrowserActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        streamingModeActivity.finish();
    }

    /**
     * Marks the session started before anything else, so an onResume during setup does not start a
     * second one. If there is no bundle, or the host is null, the port is 0 or the token is null,
     * it shows the default error dialog instead. Otherwise it sets native audio and render
     * parameters, the server and the token, and then starts GameThread. sessionStarted stays true
     * on the error path.
     */
    private void startGame() {
        this.sessionStarted = true;
        Intent intent = getIntent();
        String hostName = null;
        int port = GAMEPAD_RES_NONE;

        String securityToken = null;
        long security_end_time_t = GAMEPAD_RES_NONE;
        m_bInputonly = false;
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            hostName = bundle.getString("hostname");
            port = bundle.getInt("port");
            securityToken = bundle.getString("securitytoken");
            security_end_time_t = bundle.getLong("starttime");
            userInfo = bundle.getString("userinfo");
            systemType = bundle.getString("systemtype");
            this.purchase = bundle.getBoolean("purchase");
            this.playTime = bundle.getInt("playtime");
            // Any token containing INPUTONLY forces input-only mode and system type 0x100, which
            // selects 44100 Hz and the client-buffer path below.
            if (securityToken != null && securityToken.indexOf("INPUTONLY") != -1) {
                m_bInputonly = true;
                systemType = "0x100";
            }
        }

        // security_end_time_tからタイムアウトまでの余裕分は5秒(5000msec)とする
        long localTimeSeconds = System.currentTimeMillis() - 5000;

        // debug security information
        String s = String.valueOf(port);
        s = String.valueOf(security_end_time_t);
        s = String.valueOf(localTimeSeconds);
        // bundle.getInt returns 0 for a missing port, so a port of 0 counts as missing, like the
        // null strings.
        if ((hostName == null) || port == GAMEPAD_RES_NONE || securityToken == null) {
            String sMessage = ErrorStrings.getMessage();
            String sErrorCode = ErrorStrings.getTitle();
            setDialogText(sErrorCode, sMessage);

        } else {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The platform reports frames per buffer as a decimal string or null; null keeps 1024,
            // and "192" gives 192, while a non-numeric string would throw NumberFormatException.
            String outputFramePerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            int bufferSize = 1024;
            if (outputFramePerBuffer != null) {
                bufferSize = Integer.parseInt(outputFramePerBuffer);
            }

            int samplingRate = 48000;
            // Requires the systemtype extra, since a null systemType throws here; 0x200 and 0x100,
            // which includes every input-only session, use 44100 Hz.
            if (systemType.equals("0x200") || systemType.equals("0x100")) {
                samplingRate = 44100;
            }
            // A positive value from AudioConfig wins: with a platform 192 and AudioConfig 256 the
            // buffer is 256, while 0 or less keeps 192.
            int nativeBufferSize = AudioConfig.getFramesPerBuffer();
            if (nativeBufferSize > 0) {
                bufferSize = nativeBufferSize;
            }

            GCGamePad.setAudioParams(samplingRate, bufferSize);

            int num_channel = AudioConfig.getOutputType();

            // Types 0x100 and 0x101 get the client buffer view and render mode 0; all others get
            // VideoSurfaceView and mode 1. The view is created here, and onCreate or onResume adds
            // it to rootLayout.
            if (systemType.equals("0x100") || systemType.equals("0x101")) {

                gcclientBuffuerView = new ClientBufferView(SharedApplication.getInstance().getApplicationContext());
                GCGamePad.setRenderMode(0, num_channel);


            } else {
                videoView = new VideoSurfaceView(SharedApplication.getInstance().getApplicationContext());
                GCGamePad.setRenderMode(1, num_channel);
            }

            // Clearing pendingAction drops any dialog still waiting from an earlier failed start.
            this.pendingAction = 0;
            this.gameThread = new GameThread(this);
            // Server and token are set before the thread starts, so the thread connects with this
            // intent's values.
            GCGamePad.setServer(hostName, port);
            GCGamePad.setSecurityToken(securityToken);
            this.gameThread.start();
        }
    }

    /**
     * Parses text messages from the native layer by substring search. INPUTCONFIG messages either
     * handle the portal case or extract and check the title. A GAMESTART value other than 1 posts
     * FAIL_START, and the exit-confirmation marker sets m_bSystemEnd. It runs off the UI thread,
     * so all UI work is posted to mHandler.
     */
    public static void recvAppMsgCallbackForNative(String strMessage) {

        int titleConfigIndex = strMessage.indexOf("INPUTCONFIG:SquareEnixFFXIII");
        int ribbonConfigIndex = strMessage.indexOf("INPUTCONFIG:ribbon");
        int inputConfigIndex = strMessage.indexOf("INPUTCONFIG:");

        // The expected title's config, or ribbon, means the game itself is now starting.
        if (titleConfigIndex != -1 || ribbonConfigIndex != -1) {
            m_bstartingGame = true;
        }


        // "PUTCONFIG:" lies inside "INPUTCONFIG:", and its 10 characters are skipped to reach the
        // title: in "INPUTCONFIG:abc:" the index is 2, the title starts at 12 and reads "abc".
        int configIndex = strMessage.indexOf("PUTCONFIG:");
        if (inputConfigIndex != -1) {

            int portalPosition = strMessage.indexOf("portal");
            // A portal message stops the session if a game had started; otherwise it marks
            // starting and, in input-only sessions, sends GAMESTART once. It returns before the
            // GAMESTART and exit checks below.
            if (portalPosition != -1) {

                if (m_bstartingGame) {
                    GCGamePad.stopSession();
                } else {
                    // InputOnlyの場合はゲーム開始メッセージを一度だけ送信する
                    if (m_bStartGameMsg == false && (m_bInputonly)) {
                        m_bStartGameMsg = true;
                        String gameStartInfo;
                        // Purchased sessions send 1 and -1 in the last two fields; others send 0
                        // and the play time, so userInfo "u1" and playTime 30 give
                        // "GAMESTART:<title>;pu1;0;30;".
                        if (mStreamingModeActivity.purchase == true) {
                            gameStartInfo = String.format("GAMESTART:%s;p%s;1;-1;",
                                    "SquareEnixFFXIII", userInfo);
                        } else {
                            gameStartInfo = String.format("GAMESTART:%s;p%s;0;%d;",
                                    "SquareEnixFFXIII", userInfo, mStreamingModeActivity.playTime);

                        }
                        GCGamePad.sendAppMessage(gameStartInfo);


                    }
                    m_bstartingGame = true;
                }
                return;
            } else if (configIndex != -1) {
                // The start index can't be -1 here, since configIndex isn't; what decides is
                // whether a closing colon follows the title, and without one nothing is parsed.
                int modelNameIndex_Start = configIndex + 10;
                int modelNameIndex_End = strMessage.indexOf(":", modelNameIndex_Start);
                if (modelNameIndex_Start != -1 && modelNameIndex_End != -1) {
                    gameTitle = strMessage.substring(modelNameIndex_Start, modelNameIndex_End);

                    // ribbon is treated as the expected title.
                    if (gameTitle.equals("ribbon")) {
                        gameTitle = "SquareEnixFFXIII";
                    }
                    if (gameTitle.equals("SquareEnixFFXIII") == false) {
                        // 別のゲームタイトルの場合はエラーとする
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER));
                        return;
                    }

                    // The int array is two zeros.
                    if (m_bConnectGame == false) {

                        Bundle bundle = new Bundle();
                        bundle.putIntArray(MESSAGE_KEY, new int[2]);
                        Message message = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        m_bConnectGame = true;
                    }
                }

            }
        }

        int config_gamestart = strMessage.indexOf("GAMESTART:");
        if (config_gamestart != -1)
        {
            // GAMESTART:1 以外はエラーとして通知する
            Pattern regexp = Pattern.compile("GAMESTART:([-|\\d]+);");
            Matcher matcher = regexp.matcher(strMessage);
            if (matcher.find() == true)
            {
                String match = matcher.group(1);
                Integer value = Integer.parseInt(match);
                if (value != 1) {
                    Bundle data = new Bundle();
                    data.putInt(MESSAGE_ERROR, value);
                    Message message = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
                    message.setData(data);
                    mHandler.sendMessage(message);
                    return;
                }
            }
        }

        // m_bSystemEnd only affects the input-only branch of handleGameStatus.
        int config_modechg = strMessage.indexOf("GC_ExitFromSystemMenuConfirmation");
        if (config_modechg != -1) {
            m_bSystemEnd = true;

        }

    }

    /**
     * Broadcasts the browser stop action, then dismisses progress now or, when hidden, leaves
     * pendingState at 1. It stops and releases the native session and releases the buffer view
     * between the two calls. Then it notifies the UI control for the mode in use, clears both
     * session flags and cancels notifications. With both flags false, the next onResume starts a
     * fresh session.
     */
    final void stopGame() {
        final String[] actionArray =

                {

                        "jp.ralrerio.browser.stopWebSession",

                };
        for (String action :

                actionArray) {
            sendBroadcast(new Intent(action));
        }
        if (activityVisible == true) {
            dismissProgress();
        } else {
            pendingState = 1;
        }
        GCGamePad.stopSession();
        // The static view is nulled as well, so onResume does not add it back and
        // renderCallbackForNative skips it.
        if (gcclientBuffuerView != null) {
            gcclientBuffuerView.release();
            gcclientBuffuerView = null;
        }
        if (videoView != null) {
            videoView = null;
        }
        GCGamePad.release();
        // Only the control for the mode in use exists. The preference may have changed since, so
        // the mode in use picks which one to tell.
        if (this.gamepadModeActive) {
            mStreamingUiControl.onGameStopped();
        } else {
            mStreamingUiControlSub.onGameStopped();
        }
        gameServerConnected = false;
        this.sessionStarted = false;

        notificationManager.cancelAll();
    }

    /**
     * Builds the root layout, both controls layouts and the loading view, then starts the game and
     * adds the render view it created. On a fresh start only, it builds the UI control for the
     * preferred mode and wires the buttons. Receivers are registered on every create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because static native callbacks and StreamingRootLayout may use it.
        this.mStreamingModeActivity = this;
        boolean gamepadMode = true;
        int gameLayoutId;
        int gameLayoutSubId;
        this.needsRefresh = false;
        this.rootLayout = new StreamingRootLayout(this, this.mStreamingModeActivity);
        gameTitle = null;
        // getIdentifier returns 0 when no layout has that name; both lookups then fall back to
        // R.layout.squareenixffxiii, so both modes may share one layout.
        gameLayoutId = getResources().getIdentifier("squareenixffxiii", "layout", getPackageName());
        gameLayoutSubId = getResources().getIdentifier("squareenixffxiii_2", "layout", getPackageName());

        // set layout 〜
        if (gameLayoutId != 0) { //Load layout file if existing
            this.gamepadModeView = getLayoutInflater().inflate(gameLayoutId, null);
        } else {
            this.gamepadModeView = getLayoutInflater().inflate(R.layout.squareenixffxiii, null);

        }
        if (gameLayoutSubId != 0) {
            this.gamepadModeSubView = getLayoutInflater().inflate(gameLayoutSubId, null);
        } else {
            this.gamepadModeSubView = getLayoutInflater().inflate(R.layout.squareenixffxiii, null);
        }
        this.loadingView = getLayoutInflater().inflate(R.layout.loading, null);

        initDisplay();

        // 〜 set layout
        // set interface 〜
        this.pendingState = 1;
        // Must run before the addView calls below, since it creates gcclientBuffuerView or
        // videoView; after a failed start neither exists and only the dialog shows.
        this.startGame();
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // Added first so that the loading view and the controls, added later, draw on top of the
        // video.
        if (gcclientBuffuerView != null) {
            this.rootLayout.addView(gcclientBuffuerView);
        }
        if (videoView != null) {
            this.rootLayout.addView(videoView);
        }

        // set fragments 〜

        if (savedInstanceState == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            gamepadMode = prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            this.rootLayout.addView(this.loadingView);
            if (gamepadMode) {
                this.rootLayout.addView(this.gamepadModeView);
                // setContentView comes after the controls layout is added, so the findViewById
                // calls below can find the paste and reload buttons in it.
                setContentView(this.rootLayout);
                mStreamingUiControl = new StreamingUiControl();
                mStreamingUiControl.setup(this.rootLayout, this.gamepadModeView, mHandler);
                ft.add(mStreamingUiControl, null);
            } else {
                this.rootLayout.addView(this.gamepadModeSubView);
                setContentView(this.rootLayout);
                mStreamingUiControlSub = new StreamingUiControl();
                mStreamingUiControlSub.setup(this.rootLayout, this.gamepadModeSubView, mHandler);
                ft.add(mStreamingUiControlSub, null);
            }
            ft.commit();
            // Records the mode built, so onResume can tell when the preference has changed.
            this.gamepadModeActive = gamepadMode;
            if (gcclientBuffuerView != null) {
                gcclientBuffuerView.init();
            }
            if (videoView != null) {
                videoView.init();
            }
            // Set after setContentView, so that call's onContentChanged does no refresh; the first
            // touch or focus change does instead.
            this.needsRefresh = true;
            Button pasteButton = (Button) findViewById(R.id.pasteButton);
            pasteButton.setOnClickListener(this);
            Button reloadButton = (Button) findViewById(R.id.ui_reloadButton);
            reloadButton.setOnClickListener(this);
            // Both buttons start hidden but keep this activity as their click listener.
            pasteButton.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.rootLayout.setKeepScreenOn(true);
        }

        // 〜 set fragments
        // 〜 set interface
        IntentFilter intentFilter = new IntentFilter(STOP_SESSION_BROADCAST_NAME);
        registerReceiver(this.stopReceiver, intentFilter);

        IntentFilter resumeFilter = new IntentFilter(RESUME_SESSION_BROADCAST_NAME);
        registerReceiver(this.resumeReceiver, resumeFilter);

        updateWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Dismisses progress first and clears pendingState.
     */
    private void showDialog() {

        dismissProgress();
        pendingState = 0;
        // Shown now, so the next onResume does not show it again.
        pendingAction = 0;
        // タイトル・メッセージが未設定の場合は既定の文言を使う
        if (dialogTitle == null) {
            dialogTitle = ErrorStrings.getTitle();
        }

        if (dialogMessage == null) {

            // Input-only sessions default to the timeout message instead of the shared error text.
            if (m_bInputonly) {
                dialogMessage = getResources().getString(R.string.timeout_error);
            } else {
                dialogMessage = ErrorStrings.getMessage();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131689637);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setIcon(2131165283);
        // Only an OK button; cancel and key presses also go to listeners, each given its own code.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogButtonListener(this, 2));

        builder.setOnCancelListener(new DialogCancelListener(this, 1));

        builder.setOnKeyListener(new DialogKeyListener(this, 1));

        Dialog dialog = builder.create();
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Stores the title and message; if hidden, pendingAction 1 makes the next visible onResume
     * call showDialog, which then uses these stored strings.
     */
    public void setDialogText(String title, String message) {
        // 画面復帰時に表示するもの（メッセージ内容）を設定する関数
        this.dialogTitle = title;
        this.dialogMessage = message;
        if (this.activityVisible) {
            showDialog();
        } else {
            this.pendingAction = 1;
        }
    }

    /**
     * Reads the native game state and system error and turns them into either a dialog or a
     * stop-and-finish. Input-only: state 0 with error -1 means timeout, unless a start or exit
     * confirmation was seen; state MURDEREDSOULSUSPECT, or state 0 with any other error, gives the
     * exit confirmation; everything else stops quietly. Otherwise, states 2 and 3 and state 13 get
     * their own dialogs, state 1 gets the generic error title, and every other state stops and
     * finishes.
     */
    protected void handleGameStatus() {
        int gameStatus = GCGamePad.getGameState();
        int sys_errCode = GCGamePad.getSystemError();

        // InputOnlyの場合
        if (m_bInputonly) {
            String sMessage;
            String sErrorCode;

            // Example: gameStatus 0, sys_errCode -1, with neither flag set, gives the timeout
            // message; the same values after an exit confirmation fall through to a quiet stop.
            if (!m_bSystemEnd && !m_bstartingGame && (gameStatus == 0 && sys_errCode == -1)) {
                sMessage = getResources().getString(R.string.timeout_error);
            } else if (gameStatus == MURDEREDSOULSUSPECT || (gameStatus == 0 && sys_errCode != -1)) {
                sMessage = getResources().getString(R.string.exit_game_confirmation);
            } else {
                // stopGame runs before finish so the native session is released while the activity
                // still exists.
                stopGame();
                new Intent(getApplicationContext(), GCBrowserActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                return;
            }

            sErrorCode = ErrorStrings.getTitle();
            setDialogText(sErrorCode, sMessage);
        } else {

            // State 1 is handled in the else branch below with the generic error title and the
            // 2-or-3 message text.
            if (gameStatus != 1) {
                if (gameStatus == 2 || gameStatus == 3) {

                    String sErrorCode = SharedApplication.getInstance().getString(R.string.error_code_2or3_dialog_title);
                    String sMessage = SharedApplication.getInstance().getString(R.string.error_code_2or3_dialog_message);
                    dialogTitle = sErrorCode;
                    dialogMessage = sMessage;
                    if (activityVisible == true) {
                        showDialog();
                    } else {// 非表示にされてた場合
                        pendingAction = 1;
                    }
                    return;
                } else if (gameStatus == 13) {//error_string

                    String sMessage
                            = SharedApplication.getInstance().getString(R.string.error_json);
                    String sErrorCode = ErrorStrings.getTitle();
                    dialogMessage = sMessage;
                    dialogTitle = sErrorCode;
                    if (activityVisible == true) {
                        showDialog();
                    } else {// 非表示にされてた場合
                        pendingAction = 1;
                    }
                    return;
                }
                // Any other state, such as 0, ends the activity with no dialog.
                stopGame();
                finish();
                return;
            } else {

                String sErrorCode
                        = SharedApplication.getInstance().getString(R.string.error_dialog_title);
                String sMessage = SharedApplication.getInstance().getString(R.string.error_code_2or3_dialog_message);
                dialogTitle = sErrorCode;
                dialogMessage = sMessage;
                if (activityVisible == true) {
                    showDialog();
                } else {// 非表示にされてた場合
                    pendingAction = 1;
                }

            }

        }
    }

    /**
     * Called from native code when the session stops; clearing the flag means a later portal
     * message goes down the not-started path, which sends GAMESTART only if it was never sent. The
     * UI work runs on the UI thread through mStreamingModeActivity.
     */
    static public void stopCallbackForNative() {
        m_bstartingGame = false;
        mStreamingModeActivity.runOnUiThread(new StopCallbackRunnable());
    }

    /**
     * Posts CONNECT_SERVER and arms a 10-second daemon timer that runs DelayedReleaseTask with
     * code 5 unless renderCallbackForNative cancels it first.
     */
    public void startConnectTimer() {
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_CONNECT_SERVER));
        mRenderTimer = new Timer("RenderTimer", true);
        mRenderTimer.schedule(new DelayedReleaseTask(this, 5), 10000);

    }

    /**
     * The first call from native cancels and drops the connect timer, and later calls find it
     * null. Render requests reach the buffer view only once connected and outside input-only mode.
     */
    public static void renderCallbackForNative() {
        if (mRenderTimer != null) {
            mRenderTimer.cancel();
            mRenderTimer.purge();
            mRenderTimer = null;
        }
        if (gameServerConnected == false) {

            return;
        }
        if (gcclientBuffuerView != null && m_bInputonly == false) {
            gcclientBuffuerView.requestRender();
        }
    }

    /**
     * Clears sessionStarted, but gameServerConnected keeps onResume from starting again.
     * onClick ignores buttons until this runs.
     */
    public void onConnected() {
        gameServerConnected = true;
        this.sessionStarted = false;
        GCGamePad.setInputDevice(INPUT_DEVICE_VALUE);
        this.inputHandler = new GamepadInputHandler(this);
        this.inputHandler.start();
        // Connected while hidden gives 2, so the next visible onResume dismisses progress; when
        // visible, the progress stays up and the state is cleared.
        this.pendingState = !this.activityVisible ? 2 : 0;
        // A running idle timer means the activity is backgrounded; after a 500 ms sleep on the
        // calling thread it sends the pause key again and posts the notification, unless
        // pausedByMenu.
        if (this.idleTimer != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.log(e);
            }
            if (!this.pausedByMenu) {
                setNotification(true);
                setPauseButton(1);
            }
        }
    }

    /**
     * Pauses the render views and sets bit 1. Unless finishing, it arms a 180-second idle task:
     * code 1 after a settings trip, which re-pauses and clears pausedByMenu, or code 0 after
     * hiding controls, posting the notification and pausing. When finishing it uses code 2.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);
        this.pauseFlags |= 1;
        if (gcclientBuffuerView != null && m_bInputonly == false) {
            gcclientBuffuerView.onPause();
        }
        if (this.videoView != null) {
            this.videoView.onPause();
        }
        if (!isFinishing()) {
            if (this.pausedByMenu) {
                setPauseButton(1);
                this.pausedByMenu = false;
                this.idleTimer = new Timer("BackgroundedIdleTimer", true);
                this.idleTimer.schedule(new DelayedReleaseTask(this, 1), 180000);
            } else {
                hideUiControls();
                setNotification(true);
                setPauseButton(1);
                this.idleTimer = new Timer("BackgroundedIdleTimer", true);
                this.idleTimer.schedule(new DelayedReleaseTask(this, 0), 180000);
            }
        } else {
            this.idleTimer = new Timer("BackgroundedIdleTimer", true);
            this.idleTimer.schedule(new DelayedReleaseTask(this, 2), 180000);
        }
        this.activityVisible = false;
    }

    /**
     * Chooses by the current preference, not gamepadModeActive, and does nothing if that control
     * is null.
     */
    public void hideUiControls() {
        StreamingUiControl ui;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean gamepadMode = prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);
        if (gamepadMode) {
            ui = mStreamingUiControl;
        } else {
            ui = mStreamingUiControlSub;
        }
        if (ui != null) {
            ui.hide();
        }
    }

    /**
     * Cancels the idle timer and notification and rebuilds the controls if the mode preference
     * changed. It applies the show preference and resumes the UI control, and resumes the views
     * only after a real onPause. It starts a session if none is running or connected, and finally
     * shows a waiting dialog or dismisses progress.
     */
    @Override
    protected void onResume() {
        boolean check;
        super.onResume();
        updateWindow();
        if (this.idleTimer != null) {
            this.idleTimer.cancel();
            this.idleTimer.purge();
            this.idleTimer = null;
        }
        setNotification(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        check = prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);

        // Views are added back in onCreate's order (render, loading, controls) so the controls
        // stay on top; the old fragment is removed and the new one added in one transaction.
        if (this.gamepadModeActive != check) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            this.rootLayout.removeAllViews();
            if (gcclientBuffuerView != null) {
                this.rootLayout.addView(gcclientBuffuerView);
            }
            if (this.videoView != null) {
                this.rootLayout.addView(this.videoView);
            }
            this.rootLayout.addView(this.loadingView);
            StreamingUiControl ui;
            if (check) {
                this.rootLayout.addView(this.gamepadModeView);
                mStreamingUiControl = new StreamingUiControl();
                mStreamingUiControl.setup(this.rootLayout, this.gamepadModeView, mHandler);

                if (mStreamingUiControlSub != null)
                    ft.remove(mStreamingUiControlSub);
                mStreamingUiControlSub = null;
                ui = mStreamingUiControl;
            } else {
                this.rootLayout.addView(this.gamepadModeSubView);
                mStreamingUiControlSub = new StreamingUiControl();
                mStreamingUiControlSub.setup(this.rootLayout, this.gamepadModeSubView, mHandler);
                if (mStreamingUiControl != null)
                    ft.remove(mStreamingUiControl);
                mStreamingUiControl = null;
                ui = mStreamingUiControlSub;
            }
            ft.add(ui, null);
            setContentView(this.rootLayout);
            ft.commit();
            // commit is asynchronous; this 100 ms sleep blocks the UI thread.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.gamepadModeActive = check;
            this.needsRefresh = true;
        }

        // The input-only override further down sets only the field, after main_layout has already
        // been enabled or disabled here.
        this.gamepadShowEnabled = prefs.getBoolean("streaming_gamepad_show_checkbox_key", true);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        if (mainLayout != null) {
            if (this.gamepadShowEnabled) {
                mainLayout.setEnabled(true);
            } else {
                mainLayout.setEnabled(false);
            }
        }

        StreamingUiControl ui;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean gamepadMode = prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);
        if (gamepadMode) {
            ui = mStreamingUiControl;
        } else {
            ui = mStreamingUiControlSub;
        }
        // Needs a non-null control for the preferred mode; after the rebuild above it matches
        // gamepadModeActive.
        ui.onResumeUi();

        if (this.m_bInputonly)
            gamepadShowEnabled = true;

        // Runs only after onPause; on the first onResume after onCreate, pauseFlags is 0 and
        // activityVisible is already true from its initializer.
        if ((this.pauseFlags & 1) != 0) {
            this.pauseFlags = 0;
            setPauseButton(0);
            if (gcclientBuffuerView != null && m_bInputonly == false) {
                gcclientBuffuerView.onResume();
            }
            if (this.videoView != null) {
                this.videoView.onResume();
            }
            this.activityVisible = true;
        }

        // Both false after stopGame or a finished connection setup, so returning to the activity
        // starts a new session with the current intent.
        if (!(this.gameServerConnected || this.sessionStarted))
            startGame();
        if (this.activityVisible) {
            if (this.pendingAction != 0) {
                showDialog();
            }
            // State 2 means the connection completed while hidden and the progress is still up.
            if (this.pendingState == 2) {
                dismissProgress();
                this.pendingState = 0;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Bit 2 is cleared only when onResume also finds bit 1 set.
        this.pauseFlags |= 2;
    }

    /**
     * Dismisses progress if visible, clears the notification, unregisters both receivers and drops
     * the static connection and view references. It then kills the process, so no static state
     * survives into a later launch.
     */
    @Override
    protected void onDestroy() {
        if (this.activityVisible) {
            dismissProgress();
        }
        this.pendingState = 0;
        setNotification(false);
        unregisterReceiver(this.stopReceiver);
        unregisterReceiver(this.resumeReceiver);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        this.gameServerConnected = false;
        this.gameThread = null;
        this.gcclientBuffuerView = null;
        this.videoView = null;
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    /**
     * A nonzero argument sends key 116 pressed and sets native pause 1; zero sends 117 and clears
     * pause. A DelayedReleaseTask (code 3 or 4) follows 150 ms later on its own daemon timer, but
     * only if sendKey reported success.
     */
    private void setPauseButton(int pause) {
        if (pause != 0) {
            if (GCGamePad.sendKey(116, 1)) {
                new Timer("PauseButtonReleaseTimer", true).schedule(new DelayedReleaseTask(this, 3), 150);
            }
            GCGamePad.setPause(1);
            return;
        }
        if (GCGamePad.sendKey(117, 1)) {
            new Timer("PauseButtonReleaseTimer", true).schedule(new DelayedReleaseTask(this, 4), 150);
        }
        GCGamePad.setPause(GAMEPAD_RES_NONE);
    }

    /**
     * true posts a notification that reopens this activity with NEW_TASK and SINGLE_TOP, so an
     * existing instance gets onNewIntent; false cancels every notification from this app.
     */
    private void setNotification(boolean click) {
        Notification notif;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (click) {
            Intent notificationIntent = new Intent(getApplicationContext(), StreamingModeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), GAMEPAD_RES_NONE, notificationIntent, GAMEPAD_RES_NONE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notifcation");

            builder.setSmallIcon(R.drawable.notify_icon);

            builder.setContentTitle(getResources().getString(R.string.notif_title));
            builder.setContentText(getResources().getString(R.string.notification_like_status_bar));
            builder.setAutoCancel(true);
            builder.setTicker(getResources().getString(R.string.notif_status_bar));
            builder.setContentIntent(pendingNotificationIntent);
            notif = builder.build();

            // The string resource id doubles as the notification id, so reposting replaces the
            // earlier one.
            notificationManager.notify(R.string.notification_like_status_bar, notif);
        } else {
            notificationManager.cancelAll();
        }
    }

    /**
     * The input handler sees keys first once onConnected has created it, and a consumed key stops
     * there. ENDCALL key-down stops the game and still passes the event on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.inputHandler != null) {
            if (this.inputHandler.handleKeyEvent(event)) {
                return true;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (KeyEvent.KEYCODE_ENDCALL == keyCode) {
                stopGame();
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Every click first goes to the active UI control; while sessionStarted, nothing else happens.
     * Settings asks for confirmation, paste sends key 20 down and then up with a 100 ms UI-thread
     * sleep in between, and reload opens the preference screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean gamepadMode = prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);
        if (gamepadMode) {
            mStreamingUiControl.onButtonClick();
        } else {
            mStreamingUiControlSub.onButtonClick();
        }
        if (this.sessionStarted) {
            return;
        }
        switch (v.getId()) {
            case R.id.settingButton /*2131230868*/:
                Resources resource = getResources();
                new AlertDialog.Builder(this, 2131689636).setTitle("").setMessage(resource.getString(R.string.menu_confirm)).setPositiveButton(resource.getString(R.string.ok), new DialogButtonListener(this, 1)).setNegativeButton(resource.getString(R.string.no), new DialogButtonListener(this, 0)).setOnCancelListener(new DialogCancelListener(this, 0)).setOnKeyListener(new DialogKeyListener(this, 0)).show();
                return;
            case R.id.pasteButton /*2131231051*/:

                GCGamePad.sendKey(20, 1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                GCGamePad.sendKey(20, 0);
                return;
            case R.id.ui_reloadButton /*2131231017*/:
                if (gamepadMode) {
                    mStreamingUiControl.onOpenSettings();
                } else {
                    mStreamingUiControlSub.onOpenSettings();
                }
                // Refreshes the controls after returning, since the preference screen may change
                // the mode or visibility.
                this.needsRefresh = true;
                intent = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
                // gameIndex is private and never assigned, so it stays 0 and the extra is 0.
                intent.putExtra("gamepadmode", Integer.parseInt((gameIndex != 6 ? 0 : 1) == 1 ? "1" : "0"));
                intent.putExtra("userinfo", userInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Tells the onPause that follows to treat leaving as a menu pause rather than
                // backgrounding.
                this.pausedByMenu = true;
                return;
            default:
                return;
        }
    }

    /**
     * Boxes the static flag, so it reflects the current session, not this instance.
     */
    public Boolean isInputOnly() {
        return Boolean.valueOf(m_bInputonly);

    }

    /**
     * Same rule as onConnected: when visible, progress is dismissed and the state is 0; when
     * hidden, 2 leaves the dismissal to onResume.
     */
    public void updatePendingState() {
        int i = 2;
        if (activityVisible == true) {
            dismissProgress();
            i = 0;
        }
        this.pendingState = i;
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Runs a pending refresh once, then gives every touch to the control for the preferred mode
     * and consumes it, so the superclass never sees touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.needsRefresh) {
            this.needsRefresh = false;
            refreshUiControl();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean gamepadMode = prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);
        if (gamepadMode) {
            mStreamingUiControl.handleTouchEvent(event);
        } else {
            mStreamingUiControlSub.handleTouchEvent(event);
        }
        return true;
    }

    /**
     * Once gameTitle is set, every focus change, gained or lost, refreshes the controls; the
     * superclass is not called.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.needsRefresh || gameTitle != null) {
            this.needsRefresh = false;
            refreshUiControl();
        }
    }

    /**
     * Throws if the control for the preferred mode was never built, since it calls refresh without
     * a null check.
     */
    private void refreshUiControl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean gamepadMode = prefs.getBoolean("streaming_gamepad_mode_checkbox_key", true);
        StreamingUiControl ui;
        if (gamepadMode) {
            ui = mStreamingUiControl;
        } else {
            ui = mStreamingUiControlSub;
        }
        ui.refresh();
    }

    /**
     * Fires on setContentView; needsRefresh is not cleared here, so the next touch or focus change
     * refreshes again.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (this.needsRefresh) {
            refreshUiControl();
        }
    }

    /**
     * Joystick and other generic motion go to the input handler first once onConnected has created
     * it; unhandled events pass to the superclass.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (this.inputHandler != null && this.inputHandler.handleMotionEvent(ev)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(ev);
    }
}
