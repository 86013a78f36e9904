package jp.co.zaldarix.game.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.util.Log;

/**
 * Must be attached to a StreamingModeActivity, because onAttach casts its context to that type.
 * All touch, geometry and timer state lives in fields of this one instance and is shared between
 * the thread that delivers touches, the UI thread and the polling threads.
 */
public class StreamingUiControl extends Fragment{
private StreamingModeActivity mActivity;
private final String TAG = "Gamepad UI";
/**
 * Read by both thread starters. True (the default passed here is false) selects the whole-pad
 * fade; false selects the dimming of button slots 6 to 9.
 */
private final String PREFERENCE_KEY_FADEOUT_GAMEPAD = "streaming_gamepad_fadeout_checkbox_key";
/**
 * Static, so it is shared by every instance. WindowFocusChanged sets it to the display height
 * minus the layout's measured height. GameButton.setButtonSize then moves any button box whose top
 * is at or above this value to start at y 0.
 */
private static int yOffset = 0;

/**
 * Root for every findViewById on pad images. StreamingUiControlInit and ViewInit2 to ViewInit7 set
 * it; the plain ViewInit sets only gamepadView.
 */
private ViewGroup customLayout;

/**
 * Receives every message built here. Its what field is one of the MESSAGE_TYPE_ constants, and its
 * data carries an int array under MESSAGE_KEY.
 */
private Handler mhandler;
/**
 * The single view that the whole-pad fade animates, so everything inside it fades together.
 */
private View gamepadView;
/**
 * Number of stick areas in the active layout, as set by GamePadInit through GamePadInit5.
 * WindowFocusChanged measures R when it is at least 1, L at 2 and R2 at 3. getAnalogValue tests
 * the R2 box only when it is 3.
 */
private int analogTable_length;
/**
 * ANALOGMODE_NORMAL measures stick offsets from the fixed area centre and switches direction
 * images. ANALOGMODE_MOVE, set by ViewInit5 and ViewInit6, takes the touch-down point as the
 * centre and leaves the images alone.
 */
private int analogModeType;	// アナログモード種別
/**
 * Looked up in the activity's own view tree in onAttach, not in customLayout, so it can be null
 * when the activity lacks the view.
 */
private Button menu_button;
private Button setting_button;


/**
 * Resource names for the default layout's buttons. Entry i pairs with entry i of buttonCodes (or
 * buttonCodes2), so both arrays must keep the same order and length. Positions 6 to 9 are the
 * slots the dimming thread fades.
 */
private final String[][] buttonTable = new String[][]{
			{"gamepad_1_button", "id"}, {"gamepad_2_button", "id"},
			{"gamepad_3_button", "id"}, {"gamepad_4_button", "id"},
			{"gamepad_l_button", "id"}, {"gamepad_r_button", "id"},
			{"gamepad_ll_button", "id"}, {"gamepad_rr_button", "id"},
			{"gamepad_start", "id"}, {"gamepad_back", "id"}};



/**
 * Pairs entry for entry with buttonCodes3; four buttons and no D-pad.
 */
private final String[][] buttonTable3 = new String[][]{
			{"gamepad_3_button", "id"}, {"gamepad_4_button", "id"},
			{"gamepad_start", "id"}, {"gamepad_back", "id"}};

/**
 * Pairs entry for entry with buttonCodes4. With eleven entries it is the longest button table
 * together with buttonTable5 and buttonTable6, and it still fits the twelve gameButtons slots.
 */
private final String[][] buttonTable4 = new String[][]{
	{"gamepad_1_button", "id"}, {"gamepad_2_button", "id"},
	{"gamepad_3_button", "id"}, {"gamepad_4_button", "id"},
	{"gamepad_l_button", "id"}, {"gamepad_r_button", "id"},
	{"gamepad_lt_button", "id"}, {"gamepad_rt_button", "id"},
    {"gamepad_rr_button", "id"},
	{"gamepad_start", "id"}, {"gamepad_back", "id"}};

/**
 * Pairs with buttonCodes5. The first name, the menu button, maps to Integer.MAX_VALUE, which the
 * touch code treats as the mode-change button.
 */
private final String[][] buttonTable5 = new String[][]{
    {"gamepad_menu_button", "id"},{"gamepad_back", "id"},
    {"gamepad_start", "id"},
	{"gamepad_l_button", "id"}, {"gamepad_rr_button", "id"},
	{"gamepad_r_button", "id"},
	{"gamepad_1_button", "id"}, {"gamepad_2_button", "id"},
	{"gamepad_3_button", "id"}, {"gamepad_4_button", "id"},{"gamepad_rt_button", "id"}};

/**
 * Pairs with buttonCodes6. Its first entry is also the mode-change button, and the rest use the
 * sub-button views.
 */
private final String[][] buttonTable6 = new String[][]{
    {"gamepad_menu_button", "id"},{"gamepad_sub_back", "id"},
    {"gamepad_sub_start", "id"},
    {"gamepad_sub_l_button", "id"}, {"gamepad_sub_r_button", "id"},
    {"gamepad_sub_lt_menu_button","id"},
    {"gamepad_sub_rt_menu_button","id"},
    {"gamepad_sub_1_button", "id"}, {"gamepad_sub_2_button", "id"},
    {"gamepad_sub_3_button", "id"},
    {"gamepad_sub_4_button", "id"}};

/**
 * Pairs with buttonCodes7. This layout has six buttons and no D-pad or stick areas.
 */
private final String[][] buttonTable7 = new String[][]{
        {"gamepad_3_button", "id"}, {"gamepad_4_button", "id"},
    {"gamepad_l_button", "id"}, {"gamepad_r_button", "id"},
    {"gamepad_start", "id"}, {"gamepad_back", "id"}};

/**
 * Order up, down, right, left, matching RESOURCEID_DPAD_UP through RESOURCEID_DPAD_LEFT, which
 * index dpadResourceId.
 */
private final String[][] dpadTable = new String[][]{
	{"gamepad_dpad_up", "id"}, {"gamepad_dpad_down", "id"},
	{"gamepad_dpad_right", "id"}, {"gamepad_dpad_left", "id"}};
/**
 * Index 0 is the right area and index 1 the left, matching ANALOG_RIGHT and ANALOG_LEFT as indexes
 * into analogResourceId.
 */
private final String[][] analogTable = new String[][]{
	{"gamepad_r_area", "id"}, {"gamepad_l_area", "id"}};

/**
 * Keeps the right slot filled with a placeholder view name so the left area stays at ANALOG_LEFT.
 * GamePadInit3 sets analogrCenterY to 1, so that slot is never measured.
 */
private final String[][] analogTable3 = new String[][]{
    {"gamepad_r_dummy", "id"}, {"gamepad_l_area", "id"}};

/**
 * The third entry lands at ANALOG_RIGHT2. This is the only table that gives analogTable_length the
 * value 3.
 */
private final String[][] analogTable5 = new String[][]{
	{"gamepad_r_area_bg", "id"},
	{"gamepad_l_area", "id"},
	{"gamepad_r2_area_bg", "id"}};

private final String[][] analogTable6 = new String[][]{
    {"gamepad_l_area", "id"}};

/**
 * Order matches RESOURCEID_ANALOG_UP through RESOURCEID_ANALOG_LEFT_DOWN (0 to 7). That is the low
 * byte of a getAnalogValue result, so switchAnalogImage can use it directly as an index.
 */
private final String[][] analoglTable = new String[][]{
	{"gamepad_l_area_up", "id"},
	{"gamepad_l_area_down", "id"},
	{"gamepad_l_area_right", "id"},
	{"gamepad_l_area_left", "id"},
	{"gamepad_l_area_right_up", "id"},
	{"gamepad_l_area_right_down", "id"},
	{"gamepad_l_area_left_up", "id"},
	{"gamepad_l_area_left_down", "id"}};

/**
 * Same direction order as analoglTable, indexed by the same low byte when the R stick bit is set.
 */
private final String[][] analogrTable = new String[][]{
	{"gamepad_r_area_up", "id"},
	{"gamepad_r_area_down", "id"},
	{"gamepad_r_area_right", "id"},
	{"gamepad_r_area_left", "id"},
	{"gamepad_r_area_right_up", "id"},
	{"gamepad_r_area_right_down", "id"},
	{"gamepad_r_area_left_up", "id"},
	{"gamepad_r_area_left_down", "id"}};


/**
 * Indexes into dpadResourceId; they follow the order of dpadTable.
 */
private final int RESOURCEID_DPAD_UP = 0;
private final int RESOURCEID_DPAD_DOWN = 1;
private final int RESOURCEID_DPAD_RIGHT = 2;
private final int RESOURCEID_DPAD_LEFT = 3;
/**
 * Filled by the GamePadInit variants that consume D-pad names; switchDpadImage resets and disables
 * these views.
 */
private int[] dpadResourceId = new int[dpadTable.length];

/**
 * Indexes into analogResourceId, following the order of analogTable, analogTable3 and
 * analogTable5.
 */
private final int ANALOG_RIGHT = 0;
private final int ANALOG_LEFT = 1;
private final int ANALOG_RIGHT2 = 2;

/**
 * Direction codes held in the low byte of a getAnalogValue result and used as switch cases in
 * switchAnalogImage.
 */
private final int RESOURCEID_ANALOG_UP = 0;
private final int RESOURCEID_ANALOG_DOWN = 1;
private final int RESOURCEID_ANALOG_RIGHT = 2;
private final int RESOURCEID_ANALOG_LEFT = 3;
private final int RESOURCEID_ANALOG_RIGHT_UP = 4;
private final int RESOURCEID_ANALOG_RIGHT_DOWN = 5;
private final int RESOURCEID_ANALOG_LEFT_UP = 6;
private final int RESOURCEID_ANALOG_LEFT_DOWN = 7;
/**
 * Stick bits 0x100, 0x200, 0x400 and 0x800 sit above the direction byte. A result masked with
 * 0xFF00 keeps them, and masked with 0xFF it keeps the direction.
 */
private final int RESOURCEID_ANALOGL = 256;
private final int RESOURCEID_ANALOGR = 256 << 1;
private final int RESOURCEID_ANALOGR1 = 256 << 2;
private final int RESOURCEID_ANALOGR2 = 256 << 3;
/**
 * Sized by analogTable5, the largest stick table (three entries), so every layout's stick ids fit.
 */
private int[] analogResourceId = new int[analogTable5.length];
private int[] analogResourceId3 = new int[analogTable3.length];
private int[] analoglResourceId = new int[analoglTable.length];
private int[] analogrResourceId = new int[analogrTable.length];

/**
 * Codes sent as the first element of a MESSAGE_TYPE_KEY message: {code, 1} when the button is
 * pressed and {code, 0} when released. Entry i belongs to buttonTable entry i.
 */
private final int[] buttonCodes = new int[] {
			3,		4,
			1,		2,
			5,		6,
			10,		11,
			19,		9};

/**
 * Same as buttonCodes except for the entries paired with gamepad_ll_button and gamepad_rr_button;
 * GamePadInit2 uses it.
 */
private final int[] buttonCodes2 = new int[] {
			3,		4,
			1,		2,
			5,		6,
			7,		8,
			19,		9};

private final int[] buttonCodes3 = new int[] {
			1,		2,
			19,		9};

private final int[] buttonCodes4 = new int[] {
	3,		4,
	1,		2,
	5,		6,
	7,		8,
    11,
	19,		9};

/**
 * Entry 0, Integer.MAX_VALUE, is the mode-change marker. The sixth entry has 0x7001 in its upper
 * 16 bits, so its release goes through the double-tap path in handleOnScreenGamepadUp.
 */
private final int[] buttonCodes5 = new int[] {
    Integer.MAX_VALUE, 9, 19,
	5,		11,
	1879113734,
	3,      4, 1,
	2, 8};

/**
 * Entry 0, Integer.MAX_VALUE, makes the menu button a mode-change button in this layout too.
 */
private final int[] buttonCodes6 = new int[] {
    Integer.MAX_VALUE, 9, 19,
    5,   6, 7,
    8, 3,
    4,   1, 2};




private final int[] buttonCodes7 = new int[] {
        1,      2,
        5, 6, 19, 9};


/**
 * The starting value of 12 is replaced by every GamePadInit variant. Each loop over gameButtons is
 * bounded by it, so a GamePadInit must run before WindowFocusChanged or any touch reaches those
 * loops.
 */
private int buttonTable_length = buttonTable.length+2;
/**
 * Twelve slots; the largest button table fills eleven.
 */
private GameButton[] gameButtons = new GameButton[buttonTable.length+2];
/**
 * Set to 1 on ACTION_DOWN once the fade thread has been stopped. It is cleared on ACTION_UP, which
 * restarts the thread, and every ViewInit also resets it.
 */
private int gamepadFadeoutCount = 0;
private GamepadFadeoutThread gamepadFadeoutThread;
/**
 * Refreshed by every down, move and release in the touch handlers and by the fade-in paths. The
 * whole-pad fade thread compares the current time against it.
 */
private long lastTouchMilliSeconds;
private long startFadeOutIdolMilliSeconds = 5000;		// 5000ms後にフェードアウトを開始する

private long AnalogRArealastTouchMilliSeconds;
private long AnalogLArealastTouchMilliSeconds;


/**
 * Exists only while the fade preference is off, because startGamepadFadeoutUnusualThread starts it
 * only in that case.
 */
private GamepadFadeoutUnusualThread gamepadFadeoutUnusualThread;
/**
 * Only the dimming thread's constructor and the fade-in paths in Click and
 * handleOnScreenGamepadDown reset this timer.
 */
private long lastTouchUnusualMilliSeconds;
private long startFadeOutUnusualIdolMilliSeconds = 10000;		// 10000ms後にフェードアウトを開始する

//----------------------------------------ダブルタップの時間設定------------------------------------//
private long AnalogAreaDoubleITouchdolMilliSeconds = 500;
private boolean AnalogLAreaDoubleSendFlag=false;
private boolean AnalogRAreaDoubleSendFlag=false;

/**
 * Re-read on attach and resume, and never true while the gamepad is hidden.
 */
private boolean vibrationEnabled=false;
private final long VIBRATION_TIME=30;
/**
 * Flipped by every press of a code-19 button and cleared by a code-9 press; isSendStatus exposes
 * it.
 */
private boolean m_send_pause = false;
/**
 * Used only for hit testing, so its -1 value is never sent. Its bounds stay zero until
 * WindowFocusChanged calls setButtonSize.
 */
private GameButton menuButton = new GameButton(R.id.gamepad_menu_button, -1);
private MenuFadeoutThread menuFadeoutThread;
/**
 * The menu thread sends MESSAGE_TYPE_CLOSEMENU once this long has passed since the last open().
 */
private long startMenuFadeOutIdolMilliSeconds = 3000;	// 3000ms後にフェードアウトを開始する
private long lasttouchMenuMilliSeconds;
private boolean mgamepadFadeout=true;
/**
 * Values of Message.what for mhandler. The int array under MESSAGE_KEY holds {direction, 1 or 0}
 * for D-pad messages, {code, 1 or 0} for keys and {x, y} scaled offsets for sticks.
 */
private final int MESSAGE_TYPE_DPAD					= 1;
private final int MESSAGE_TYPE_KEY					= 2;
private final int MESSAGE_TYPE_MOUSE_BUTTONL			= 3;
private final int MESSAGE_TYPE_MOUSE_POS				= 4;

private final int MESSAGE_TYPE_ANALOGL				= 5;
private final int MESSAGE_TYPE_ANALOGR				= 6;
private final int MESSAGE_TYPE_MODECHG				= 7;

/**
 * Sent without any data bundle.
 */
private final int MESSAGE_TYPE_CLOSEMENU				= 20;
private final String MESSAGE_KEY						= "sendValue";
/**
 * The last direction (0 to 7) drawn for each stick; -1 means none, so the next direction is always
 * drawn.
 */
private int lastActiveR = -1;
private int lastActiveL = -1;

/**
 * Must run before onActivityCreated, which reads gamepadView's measured height, and before any
 * touch, because every message is sent through the given handler.
 */
public void StreamingUiControlInit(ViewGroup layout, View view,Handler handler)
{
	customLayout = layout;
    gamepadView = view;
    mhandler = handler;
}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not a StreamingModeActivity throws ClassCastException here.
        mActivity = (StreamingModeActivity) context;

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
		final boolean showGamepad = preference.getBoolean("streaming_gamepad_show_checkbox_key", true);
		// Vibration stays off whenever the gamepad is hidden, whatever its own preference says.
		vibrationEnabled = showGamepad && preference.getBoolean("streaming_vibration_checkbox_key", false);

		// Threads start only for a shown pad in a session where isInputOnly() is false. onResume
		// repeats this, and each starter stops any thread it already holds, so the second call
		// does not leave two running.
		if (showGamepad && !mActivity.isInputOnly())
		{
			startGamepadFadeoutThread(showGamepad);
			startGamepadFadeoutUnusualThread(showGamepad);
		}
		// These come from the activity's views, not from customLayout.
		menu_button=(Button)mActivity.findViewById(R.id.system_menu);
		setting_button=(Button)mActivity.findViewById(R.id.settings);
    }

		@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call returns the Fragment default, so this fragment adds no view of its own;
        // the pad views arrive through StreamingUiControlInit.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fifty rows cover the longest name list, the 33 of ViewInit4. The plain ViewInit used
        // here fills 32 (10 buttons, 4 D-pad, 2 stick areas and 8 images for each stick).
        String[][] idList = new String[50][2];


        // The returned count sizes resourceId, so rows after it are ignored.
        int length = ViewInit(customLayout,gamepadView,idList);
        int[] resourceId = new int[length];
        for (int i = 0; i < resourceId.length; i++) {
            // getIdentifier yields 0 for a name the package lacks. Such an id then finds no view,
            // and the null checks around findViewById skip that control.
            resourceId[i] = getResources().getIdentifier(idList[i][0], idList[i][1], mActivity.getPackageName());
        }

        // GamePadInit must consume the ids in exactly the order ViewInit wrote the names.
        GamePadInit(resourceId);

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int yOffset = metrics.heightPixels - gamepadView.getMeasuredHeight();
    }


    @Override
    public void onPause() {
        super.onPause();
    		// The stop calls block this thread for 50 ms each while their thread exists.
    		if (!mActivity.isInputOnly())
    		{
    			stopGamepadFadeoutThread();
        		stopGamepadFadeoutUnusualThread();
    		}

		// Stopped even in input-only sessions, because the menu thread is started by menu touches
		// rather than by the fade settings.
		stopMenuFadeoutThread();
    }

	@Override
	public void onResume() {
		super.onResume();
			// Preferences are read again so a setting changed while paused takes effect.
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
			final boolean showGamepad = preference.getBoolean("streaming_gamepad_show_checkbox_key", true);
			vibrationEnabled = showGamepad && preference.getBoolean("streaming_vibration_checkbox_key", false);

			if (showGamepad && !mActivity.isInputOnly())
			{
				startGamepadFadeoutThread(showGamepad);
				startGamepadFadeoutUnusualThread(showGamepad);
			}
	}


	/**
	 * Resets all geometry to zero, which matters because WindowFocusChanged measures a control
	 * only while its CenterY field is 0. It then appends names in the order buttons, D-pad, stick
	 * areas, L images and R images, and returns the count. Unlike the numbered variants, it does
	 * not replace customLayout.
	 */
	public int ViewInit(ViewGroup layout,View view,String[][] table)
	{


		int w_total_cnt =0;
		int w_cnt=0;
		// Clears the pending fade restart left over from a touch in a previous layout.
		gamepadFadeoutCount = 0;

		gamepadView=view;
		analogModeType=ANALOGMODE_NORMAL;
		// With mHalfSizePow2 at zero, getDpadValue returns DPAD_OUT_RANGE for any touch not
		// exactly on the pad centre until the pad is measured.
		dpadCenterX = 0;							dpadCenterY = 0;							mHalfSizePow2 = 0;							mDeadzone = 0;
		analoglCentFX = 0;							analoglCentFY = 0;
		analoglCenterX = 0;							analoglCenterY = 0;							analoglStartX = 0;							analoglStartY = 0;									analoglEndX = 0;							analoglEndY = 0;
		analoglmHalfSizePow2 = 0;					analoglmDeadzone = 0;						START_PADDINGLX = 0;						START_PADDINGLY = 0;								analoglflag = false;

		analogrCentFX = 0;							analogrCentFY = 0;
		analogrCenterX = 0;							analogrCenterY = 0;							analogrStartX = 0;							analogrStartY = 0;									analogrEndX = 0;							analogrEndY = 0;
		analogrmHalfSizePow2 = 0;					analogrmDeadzone = 0;						START_PADDINGRX = 0;						START_PADDINGRY = 0;
		analogrflag = false;
		analogr2CentFX = 0;							analogr2CentFY = 0;
		analogr2CenterX = 0;						analogr2CenterY = 0;						analogr2StartX = 0;							analogr2StartY = 0;
		analogr2EndX = 0;							analogr2EndY= 0;
		analogr2mHalfSizePow2 = 0;					analogr2mDeadzone = 0;						START_PADDINGR2X = 0;						START_PADDINGR2Y = 0;
		analogr2flag = false;
		// i and w_cnt advance together, and w_total_cnt keeps counting across all the tables, so
		// each table's names follow the previous table's without gaps.
		w_cnt = 0;						//buttontable
		for (int i=0;i<buttonTable.length;i++)
		{
			table[w_total_cnt][0] = buttonTable[w_cnt][0];
			table[w_total_cnt][1] = buttonTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			table[w_total_cnt][0] = dpadTable[w_cnt][0];
			table[w_total_cnt][1] = dpadTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analogTable.length;i++)
		{
			table[w_total_cnt][0] = analogTable[w_cnt][0];
			table[w_total_cnt][1] = analogTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			table[w_total_cnt][0] = analoglTable[w_cnt][0];
			table[w_total_cnt][1] = analoglTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analogrTable.length;i++)
		{
			table[w_total_cnt][0] = analogrTable[w_cnt][0];
			table[w_total_cnt][1] = analogrTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		// 32 for these tables; the caller must size its table for at least this many rows.
		return w_total_cnt;
	}

	/**
	 * Same order as ViewInit but without the R direction images, giving 24 names. It pairs with
	 * GamePadInit2, which never reads R image ids.
	 */
	public int ViewInit2(ViewGroup layout,View view,String[][] table)
	{


		int w_total_cnt =0;
		int w_cnt=0;
		gamepadFadeoutCount = 0;

		customLayout = layout;
		gamepadView=view;

		analogModeType=ANALOGMODE_NORMAL;

		dpadCenterX = 0;							dpadCenterY = 0;							mHalfSizePow2 = 0;							mDeadzone = 0;
		analoglCentFX = 0;							analoglCentFY = 0;
		analoglCenterX = 0;							analoglCenterY = 0;							analoglStartX = 0;							analoglStartY = 0;									analoglEndX = 0;							analoglEndY = 0;
		analoglmHalfSizePow2 = 0;					analoglmDeadzone = 0;						START_PADDINGLX = 0;						START_PADDINGLY = 0;								analoglflag = false;

		analogrCentFX = 0;							analogrCentFY = 0;
		analogrCenterX = 0;							analogrCenterY = 0;							analogrStartX = 0;							analogrStartY = 0;									analogrEndX = 0;							analogrEndY = 0;
		analogrmHalfSizePow2 = 0;					analogrmDeadzone = 0;						START_PADDINGRX = 0;						START_PADDINGRY = 0;
		analogrflag = false;
		analogr2CentFX = 0;							analogr2CentFY = 0;
		analogr2CenterX = 0;						analogr2CenterY = 0;						analogr2StartX = 0;							analogr2StartY = 0;
		analogr2EndX = 0;							analogr2EndY= 0;
		analogr2mHalfSizePow2 = 0;					analogr2mDeadzone = 0;						START_PADDINGR2X = 0;						START_PADDINGR2Y = 0;

		analogr2flag = false;

		w_cnt = 0;						//buttontable
		for (int i=0;i<buttonTable.length;i++)
		{
			table[w_total_cnt][0] = buttonTable[w_cnt][0];
			table[w_total_cnt][1] = buttonTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			table[w_total_cnt][0] = dpadTable[w_cnt][0];
			table[w_total_cnt][1] = dpadTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analogTable.length;i++)
		{
			table[w_total_cnt][0] = analogTable[w_cnt][0];
			table[w_total_cnt][1] = analogTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			table[w_total_cnt][0] = analoglTable[w_cnt][0];
			table[w_total_cnt][1] = analoglTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}

		return w_total_cnt;
	}

	/**
	 * Writes 14 names: the 4 buttons of buttonTable3, the two entries of analogTable3 and the 8 L
	 * images. No D-pad names are written, so GamePadInit3 must not read any.
	 */
	public int ViewInit3(ViewGroup layout,View view,String[][] table)
	{
		int w_total_cnt =0;
		int w_cnt=0;
		gamepadFadeoutCount = 0;

		customLayout = layout;
		gamepadView=view;

		analogModeType=ANALOGMODE_NORMAL;

		dpadCenterX = 0;							dpadCenterY = 0;							mHalfSizePow2 = 0;							mDeadzone = 0;
		analoglCentFX = 0;							analoglCentFY = 0;
		analoglCenterX = 0;							analoglCenterY = 0;							analoglStartX = 0;							analoglStartY = 0;									analoglEndX = 0;							analoglEndY = 0;
		analoglmHalfSizePow2 = 0;					analoglmDeadzone = 0;						START_PADDINGLX = 0;						START_PADDINGLY = 0;								analoglflag = false;

		analogrCentFX = 0;							analogrCentFY = 0;
		analogrCenterX = 0;							analogrCenterY = 0;							analogrStartX = 0;							analogrStartY = 0;									analogrEndX = 0;							analogrEndY = 0;
		analogrmHalfSizePow2 = 0;					analogrmDeadzone = 0;						START_PADDINGRX = 0;						START_PADDINGRY = 0;
		analogrflag = false;
		analogr2CentFX = 0;							analogr2CentFY = 0;
		analogr2CenterX = 0;						analogr2CenterY = 0;						analogr2StartX = 0;							analogr2StartY = 0;
		analogr2EndX = 0;							analogr2EndY= 0;
		analogr2mHalfSizePow2 = 0;					analogr2mDeadzone = 0;						START_PADDINGR2X = 0;						START_PADDINGR2Y = 0;

		analogr2flag = false;

		w_cnt = 0;						//buttontable

		for (int i=0;i<buttonTable3.length;i++)
		{
			table[w_total_cnt][0] = buttonTable3[w_cnt][0];
			table[w_total_cnt][1] = buttonTable3[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analogTable3.length;i++)
		{
			table[w_total_cnt][0] = analogTable3[w_cnt][0];
			table[w_total_cnt][1] = analogTable3[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			table[w_total_cnt][0] = analoglTable[w_cnt][0];
			table[w_total_cnt][1] = analoglTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}

		return w_total_cnt;
	}

	/**
	 * Writes 33 names, one more than ViewInit, because buttonTable4 has 11 buttons. It pairs with
	 * GamePadInit4.
	 */
	public int ViewInit4(ViewGroup layout,View view,String[][] table)
	{
		int w_total_cnt =0;
		int w_cnt=0;
		gamepadFadeoutCount = 0;

		customLayout = layout;
		gamepadView=view;

		analogModeType=ANALOGMODE_NORMAL;
		dpadCenterX = 0;							dpadCenterY = 0;							mHalfSizePow2 = 0;							mDeadzone = 0;
		analoglCentFX = 0;							analoglCentFY = 0;
		analoglCenterX = 0;							analoglCenterY = 0;							analoglStartX = 0;							analoglStartY = 0;									analoglEndX = 0;							analoglEndY = 0;
		analoglmHalfSizePow2 = 0;					analoglmDeadzone = 0;						START_PADDINGLX = 0;						START_PADDINGLY = 0;								analoglflag = false;

		analogrCentFX = 0;							analogrCentFY = 0;
		analogrCenterX = 0;							analogrCenterY = 0;							analogrStartX = 0;							analogrStartY = 0;									analogrEndX = 0;							analogrEndY = 0;
		analogrmHalfSizePow2 = 0;					analogrmDeadzone = 0;						START_PADDINGRX = 0;						START_PADDINGRY = 0;
		analogrflag = false;
		analogr2CentFX = 0;							analogr2CentFY = 0;
		analogr2CenterX = 0;						analogr2CenterY = 0;						analogr2StartX = 0;							analogr2StartY = 0;
		analogr2EndX = 0;							analogr2EndY= 0;
		analogr2mHalfSizePow2 = 0;					analogr2mDeadzone = 0;						START_PADDINGR2X = 0;						START_PADDINGR2Y = 0;
		analogr2flag = false;

		w_cnt = 0;						//buttontable
		for (int i=0;i<buttonTable4.length;i++)
		{
			table[w_total_cnt][0] = buttonTable4[w_cnt][0];
			table[w_total_cnt][1] = buttonTable4[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			table[w_total_cnt][0] = dpadTable[w_cnt][0];
			table[w_total_cnt][1] = dpadTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analogTable.length;i++)
		{
			table[w_total_cnt][0] = analogTable[w_cnt][0];
			table[w_total_cnt][1] = analogTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			table[w_total_cnt][0] = analoglTable[w_cnt][0];
			table[w_total_cnt][1] = analoglTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analogrTable.length;i++)
		{
			table[w_total_cnt][0] = analogrTable[w_cnt][0];
			table[w_total_cnt][1] = analogrTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}

		return w_total_cnt;
	}

	/**
	 * Sets analogModeType to ANALOGMODE_MOVE, so stick images are not switched. Among the ViewInit
	 * variants, only this one clears Double_Flag.
	 */
	public int ViewInit5(ViewGroup layout,View view,String[][] table)
	{
		// Writes 14 names: the 11 buttons of buttonTable5, then the three stick areas. No D-pad or
		// direction images are listed, which fits ANALOGMODE_MOVE leaving images unswitched.
		int w_total_cnt =0;
		int w_cnt=0;
		gamepadFadeoutCount = 0;
		// A double tap half-finished in the previous layout would otherwise make the first release
		// of a double-tap button here send its key-up at once.
		Double_Flag=false;

		customLayout = layout;
		gamepadView=view;

		analogModeType=ANALOGMODE_MOVE;

		dpadCenterX = 0;							dpadCenterY = 0;							mHalfSizePow2 = 0;							mDeadzone = 0;
		analoglCentFX = 0;							analoglCentFY = 0;
		analoglCenterX = 0;							analoglCenterY = 0;							analoglStartX = 0;							analoglStartY = 0;									analoglEndX = 0;							analoglEndY = 0;
		analoglmHalfSizePow2 = 0;					analoglmDeadzone = 0;						START_PADDINGLX = 0;						START_PADDINGLY = 0;								analoglflag = false;

		analogrCentFX = 0;							analogrCentFY = 0;
		analogrCenterX = 0;							analogrCenterY = 0;							analogrStartX = 0;							analogrStartY = 0;									analogrEndX = 0;							analogrEndY = 0;
		analogrmHalfSizePow2 = 0;					analogrmDeadzone = 0;						START_PADDINGRX = 0;						START_PADDINGRY = 0;
		analogrflag = false;
		analogr2CentFX = 0;							analogr2CentFY = 0;
		analogr2CenterX = 0;						analogr2CenterY = 0;						analogr2StartX = 0;							analogr2StartY = 0;
		analogr2EndX = 0;							analogr2EndY= 0;
		analogr2mHalfSizePow2 = 0;					analogr2mDeadzone = 0;						START_PADDINGR2X = 0;						START_PADDINGR2Y = 0;
		analogr2flag = false;
		for (int i=0;i<buttonTable5.length;i++)
		{
			table[w_total_cnt][0] = buttonTable5[w_cnt][0];
			table[w_total_cnt][1] = buttonTable5[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<analogTable5.length;i++)
		{
			table[w_total_cnt][0] = analogTable5[w_cnt][0];
			table[w_total_cnt][1] = analogTable5[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		return w_total_cnt;
	}
	/**
	 * Writes 15 names: the 11 sub-layout buttons, then the 4 D-pad arrows. There are no stick
	 * areas, yet the mode is ANALOGMODE_MOVE.
	 */
	public int ViewInit6(ViewGroup layout,View view,String[][] table)
	{
		int w_total_cnt =0;
		int w_cnt=0;
		gamepadFadeoutCount = 0;

		customLayout = layout;
		gamepadView=view;

		analogModeType=ANALOGMODE_MOVE;

		dpadCenterX = 0;							dpadCenterY = 0;							mHalfSizePow2 = 0;							mDeadzone = 0;
		analoglCentFX = 0;							analoglCentFY = 0;
		analoglCenterX = 0;							analoglCenterY = 0;							analoglStartX = 0;							analoglStartY = 0;									analoglEndX = 0;							analoglEndY = 0;
		analoglmHalfSizePow2 = 0;					analoglmDeadzone = 0;						START_PADDINGLX = 0;						START_PADDINGLY = 0;								analoglflag = false;

		analogrCentFX = 0;							analogrCentFY = 0;
		analogrCenterX = 0;							analogrCenterY = 0;							analogrStartX = 0;							analogrStartY = 0;									analogrEndX = 0;							analogrEndY = 0;
		analogrmHalfSizePow2 = 0;					analogrmDeadzone = 0;						START_PADDINGRX = 0;						START_PADDINGRY = 0;
		analogrflag = false;
		analogr2CentFX = 0;							analogr2CentFY = 0;
		analogr2CenterX = 0;						analogr2CenterY = 0;						analogr2StartX = 0;							analogr2StartY = 0;
		analogr2EndX = 0;							analogr2EndY= 0;
		analogr2mHalfSizePow2 = 0;					analogr2mDeadzone = 0;						START_PADDINGR2X = 0;						START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (int i=0;i<buttonTable6.length;i++)
		{
			table[w_total_cnt][0] = buttonTable6[w_cnt][0];
			table[w_total_cnt][1] = buttonTable6[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			table[w_total_cnt][0] = dpadTable[w_cnt][0];
			table[w_total_cnt][1] = dpadTable[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}
		return w_total_cnt;
	}
	/**
	 * Writes the 6 names of buttonTable7 and nothing else, so only button hit testing has views to
	 * measure.
	 */
	public int ViewInit7(ViewGroup layout,View view,String[][] table)
	{
		int w_total_cnt =0;
		int w_cnt=0;
		gamepadFadeoutCount = 0;

		customLayout = layout;
		gamepadView=view;

		analogModeType=ANALOGMODE_NORMAL;

		dpadCenterX = 0;							dpadCenterY = 0;							mHalfSizePow2 = 0;							mDeadzone = 0;
		analoglCentFX = 0;							analoglCentFY = 0;
		analoglCenterX = 0;							analoglCenterY = 0;							analoglStartX = 0;							analoglStartY = 0;									analoglEndX = 0;							analoglEndY = 0;
		analoglmHalfSizePow2 = 0;					analoglmDeadzone = 0;						START_PADDINGLX = 0;						START_PADDINGLY = 0;								analoglflag = false;

		analogrCentFX = 0;							analogrCentFY = 0;
		analogrCenterX = 0;							analogrCenterY = 0;							analogrStartX = 0;							analogrStartY = 0;									analogrEndX = 0;							analogrEndY = 0;
		analogrmHalfSizePow2 = 0;					analogrmDeadzone = 0;						START_PADDINGRX = 0;						START_PADDINGRY = 0;
		analogrflag = false;
		analogr2CentFX = 0;							analogr2CentFY = 0;
		analogr2CenterX = 0;						analogr2CenterY = 0;						analogr2StartX = 0;							analogr2StartY = 0;
		analogr2EndX = 0;							analogr2EndY= 0;
		analogr2mHalfSizePow2 = 0;					analogr2mDeadzone = 0;						START_PADDINGR2X = 0;						START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (int i=0;i<buttonTable7.length;i++)
		{
			table[w_total_cnt][0] = buttonTable7[w_cnt][0];
			table[w_total_cnt][1] = buttonTable7[w_cnt][1];
			w_cnt++;
			w_total_cnt ++;
		}

		return w_total_cnt;
	}

	/**
	 * Consumes resourceId in ViewInit's order and builds the button objects and the D-pad and
	 * stick id arrays. It first puts every per-pointer slot back to its not-held sentinel, so no
	 * pointer appears to hold a control from the previous layout.
	 */
	public void GamePadInit(int resourceId[])
	{
		int w_cnt=0;
		int w_total_cnt =0;
		for (int i=0;i<dpadIndex.length;i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}
		for (int i=0;i<gameButtonIndex.length;i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (int i=0;i<analoglIndex.length;i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogrIndex.length;i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogr2Index.length;i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		// Every gameButtons loop elsewhere is bounded by this, so slots beyond the current table
		// are never hit-tested.
		buttonTable_length = buttonTable.length;
		for (int i=0;i<buttonTable_length;i++)
		{
			// Slot i gets buttonTable entry i, so an index stored in gameButtonIndex is also a
			// position in buttonTable and buttonCodes.
			gameButtons[w_total_cnt] = new GameButton(resourceId[w_total_cnt], buttonCodes[i]);
			w_total_cnt++;
		}

		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			dpadResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		w_cnt = 0;


		for (int i=0;i<analogTable.length;i++)
		{
			analogResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		// Two stick areas here, so WindowFocusChanged measures R and L but skips the R2 block.
		analogTable_length = analogTable.length;
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			analoglResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		w_cnt = 0;
		for (int i=0;i<analogrTable.length;i++)
		{
			analogrResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		// These CenterY values tell WindowFocusChanged what to measure: 0 means measure and any
		// other value means skip. R2 is marked 1 because this layout has no R2 area.
		dpadCenterY = 0;
		analogrCenterY = 0;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}
	/**
	 * Same layout as GamePadInit but with buttonCodes2 and no R direction images. It must follow
	 * ViewInit2, whose names stop after the L images.
	 */
	public void GamePadInit2(int resourceId[])
	{
		int w_cnt=0;
		int w_total_cnt =0;
		for (int i=0;i<dpadIndex.length;i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}
		for (int i=0;i<gameButtonIndex.length;i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (int i=0;i<analoglIndex.length;i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (int i=0;i<analogrIndex.length;i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (int i=0;i<analogr2Index.length;i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable.length;
		for (int i=0;i<buttonTable_length;i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resourceId[w_total_cnt], buttonCodes2[i]);
			w_total_cnt++;
		}

		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			dpadResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		w_cnt = 0;


		for (int i=0;i<analogTable.length;i++)
		{
			analogResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		analogTable_length = analogTable.length;
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			analoglResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}

		dpadCenterY = 0;
		// R is marked as measured, so its box stays at zero size. getAnalogValue then treats a
		// touch as inside the R box only at (0,0), and its zero dead zone never matches.
		analogrCenterY = 1;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}

	/**
	 * Builds 4 buttons, then the two analogTable3 ids, then the L images. No D-pad ids are read,
	 * matching ViewInit3.
	 */
	public void GamePadInit3(int resourceId[])
	{
		int w_cnt=0;
		int w_total_cnt =0;
		for (int i=0;i<dpadIndex.length;i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}
		for (int i=0;i<gameButtonIndex.length;i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (int i=0;i<analoglIndex.length;i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogrIndex.length;i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (int i=0;i<analogr2Index.length;i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable3.length;
		for (int i=0;i<buttonTable_length;i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resourceId[w_total_cnt], buttonCodes3[i]);
			w_total_cnt++;
		}

		w_cnt = 0;


		for (int i=0;i<analogTable3.length;i++)
		{
			analogResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		analogTable_length = analogTable3.length;
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			analoglResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}

		// The D-pad is marked as measured, so mHalfSizePow2 stays 0 and getDpadValue reports
		// DPAD_OUT_RANGE for touches away from (0,1). The dummy R area is skipped the same way.
		dpadCenterY = 1;
		analogrCenterY = 1;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}

	/**
	 * Same flow as GamePadInit with 11 buttons from buttonTable4 and buttonCodes4. The separate
	 * w_total counter stays equal to w_total_cnt through the button loop.
	 */
	public void GamePadInit4(int resourceId[])
	{
		int w_cnt=0;
		int w_total_cnt =0;
		for (int i=0;i<dpadIndex.length;i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}
		for (int i=0;i<gameButtonIndex.length;i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (int i=0;i<analoglIndex.length;i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogrIndex.length;i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogr2Index.length;i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}
		int w_total=0;
		buttonTable_length = buttonTable4.length;
		for (int i=0;i<buttonTable_length;i++)
		{
			gameButtons[w_total] = new GameButton(resourceId[w_total_cnt], buttonCodes4[i]);
			w_total++;
			w_total_cnt++;
		}

		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			dpadResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		w_cnt = 0;

		for (int i=0;i<analogTable.length;i++)
		{
			analogResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		analogTable_length = analogTable.length;
		w_cnt = 0;
		for (int i=0;i<analoglTable.length;i++)
		{
			analoglResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		w_cnt = 0;
		for (int i=0;i<analogrTable.length;i++)
		{
			analogrResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		dpadCenterY = 0;
		analogrCenterY = 0;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}

	/**
	 * Builds 11 buttons, then the three stick areas. It sets analogTable_length to 3, which is
	 * what enables the R2 box in WindowFocusChanged and getAnalogValue.
	 */
	public void GamePadInit5(int resourceId[])
	{
		int w_cnt=0;
		int w_total_cnt =0;
		for (int i=0;i<dpadIndex.length;i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}
		for (int i=0;i<gameButtonIndex.length;i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (int i=0;i<analoglIndex.length;i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogrIndex.length;i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogr2Index.length;i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}
		buttonTable_length = buttonTable5.length;
		for (int i=0;i<buttonTable_length;i++)
		{

			gameButtons[w_total_cnt] = new GameButton(resourceId[w_total_cnt], buttonCodes5[i]);
			w_total_cnt++;
		}

		w_cnt = 0;
		for (int i=0;i<analogTable5.length;i++)
		{
			analogResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}
		analogTable_length = analogTable5.length;
		// Only the D-pad is skipped. R, R2 and L all get measured, and each fills its own box,
		// dead zone and padding.
		dpadCenterY = 1;
		analogrCenterY = 0;
		analogr2CenterY = 0;
		analoglCenterY = 0;

	}

	/**
	 * Builds 11 buttons and the 4 D-pad ids. All three sticks are marked measured, so their boxes
	 * stay at zero size.
	 */
	public void GamePadInit6(int resourceId[])
	{
		int w_cnt=0;
		int w_total_cnt =0;
		for (int i=0;i<dpadIndex.length;i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}
		for (int i=0;i<gameButtonIndex.length;i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (int i=0;i<analoglIndex.length;i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogrIndex.length;i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (int i=0;i<analogr2Index.length;i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}
		buttonTable_length = buttonTable6.length;
		for (int i=0;i<buttonTable_length;i++)
		{

			gameButtons[w_total_cnt] = new GameButton(resourceId[w_total_cnt], buttonCodes6[i]);
			w_total_cnt++;
		}
		w_cnt = 0;
		for (int i=0;i<dpadTable.length;i++)
		{
			dpadResourceId[w_cnt] = resourceId[w_total_cnt];
			w_cnt++;
			w_total_cnt++;
		}

		dpadCenterY = 0;
		analogrCenterY = 1;
		analogr2CenterY = 1;
		analoglCenterY = 1;

	}

    /**
     * Builds only the 6 buttons of buttonTable7. All stick CenterY values are set nonzero so
     * WindowFocusChanged leaves every stick unmeasured.
     */
    public void GamePadInit7(int resourceId[])
    {
        int w_total_cnt =0;

        for (int i=0;i<gameButtonIndex.length;i++)
        {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i=0;i<analoglIndex.length;i++)
        {
            analoglIndex[i][0] = ANALOG_OUT_RANGE;
            analoglIndex[i][1] = ANALOG_OUT_RANGE;
        }
        for (int i=0;i<analogrIndex.length;i++)
        {
            analogrIndex[i][0] = ANALOG_OUT_RANGE;
            analogrIndex[i][1] = ANALOG_OUT_RANGE;
        }
        for (int i=0;i<analogr2Index.length;i++)
        {
            analogr2Index[i][0] = ANALOG_OUT_RANGE;
            analogr2Index[i][1] = ANALOG_OUT_RANGE;
        }
        buttonTable_length = buttonTable7.length;
        for (int i=0;i<buttonTable_length;i++)
        {

            gameButtons[w_total_cnt] = new GameButton(resourceId[w_total_cnt], buttonCodes7[i]);
            w_total_cnt++;
        }

        dpadCenterY = 0;
        analogrCenterY = 1;
        analogr2CenterY = 1;
        analoglCenterY = 1;

    }

	/**
	 * Records screen bounds once views are laid out, so it must run after a GamePadInit variant.
	 * Controls whose CenterY is still 0 are measured; others keep their geometry. Because every
	 * ViewInit zeroes those fields, calling this after a layout switch re-measures the new views.
	 */
	public void WindowFocusChanged()
	{
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Stored in the static field shared with GameButton.setButtonSize.
        yOffset = metrics.heightPixels - customLayout.getMeasuredHeight();

        ImageView gamepad_bg;
        // The pad background is found by a fixed id rather than from the tables, so a layout
        // without this view leaves the pad unmeasured.
        gamepad_bg = (ImageView)customLayout.findViewById(R.id.gamepad_dpad_bg);
		if (gamepad_bg != null)
		{
			int[] dpadlocation = new int[2];
			gamepad_bg.getLocationOnScreen(dpadlocation);
			if (dpadCenterY == 0)
			{
				// The centre is in screen coordinates from getLocationOnScreen, and getDpadValue
				// subtracts it from touch coordinates.
				dpadCenterX = dpadlocation[0]+(gamepad_bg.getWidth()/2);
				dpadCenterY = dpadlocation[1]+(gamepad_bg.getHeight()/2);
				// Both the circle and its dead zone are squared distances based on the height. For
				// example, a 200 px background gives 100 * 100 = 10000, and 10000 / 32 = 312, a
				// dead-zone radius of about 17.7 px.
				mHalfSizePow2 = (gamepad_bg.getHeight()/2) * (gamepad_bg.getHeight()/2);
				mDeadzone = mHalfSizePow2 / 32;
			}
		}
		// Button bounds are re-measured on every call, unlike the pad and stick geometry, which is
		// guarded by CenterY.
		for (int i=0;i<buttonTable_length;i++)
		{
			gameButtons[i].setButtonSize();
		}

		if (menuButton != null)
		{
			menuButton.setButtonSize();
		}

		if(analogTable_length >= 1)
		{
			ImageView gamepad_lrstick;
			gamepad_lrstick = (ImageView)customLayout.findViewById(analogResourceId[ANALOG_RIGHT]);
			if (gamepad_lrstick != null)
			{
				int[] analogr_location = new int[2];
				gamepad_lrstick.getLocationOnScreen(analogr_location);
				// Example for an area 200 px wide whose left edge is at x 100: start 100, centre
				// 200, end 300, and padding (200 - 100) / 2 = 50.
				if (analogrCenterY == 0)
				{
					analogrStartX = analogr_location[0];
					analogrStartY = analogr_location[1];
					analogrCenterX = analogr_location[0]+(gamepad_lrstick.getWidth()/2);
					analogrCenterY = analogr_location[1]+(gamepad_lrstick.getHeight()/2);

					// The CentF origin starts equal to the centre. Only ANALOGMODE_MOVE later
					// replaces it with a touch-down point.
					analogrCentFX = analogrCenterX;
					analogrCentFY = analogrCenterY;
					analogrEndX = analogr_location[0]+gamepad_lrstick.getWidth();
					analogrEndY = analogr_location[1]+gamepad_lrstick.getHeight();
					// The touch code divides offsets by (centre - start - padding). In the 200 px
					// example that divisor is 50, so full scale 65535 is reached 50 px from the
					// centre and the edge gives 131070.
					START_PADDINGRX = ((analogrCenterX-analogrStartX)/2);
					START_PADDINGRY = ((analogrCenterY-analogrStartY)/2);

					// The squared radius uses half the height, and the dead zone is 1/32 of it, as
					// for the D-pad.
					analogrmHalfSizePow2 = (gamepad_lrstick.getHeight()/2) * (gamepad_lrstick.getHeight()/2);
					analogrmDeadzone = analogrmHalfSizePow2 / 32;
				}
			}
		}
		// The R2 area exists only in the three-area layout of GamePadInit5.
		if(analogTable_length >= 3)
		{
			ImageView gamepad_lrstick;
			gamepad_lrstick = (ImageView)customLayout.findViewById(analogResourceId[ANALOG_RIGHT2]);
			if (gamepad_lrstick != null)
			{
				int[] analogr2_location = new int[2];
				gamepad_lrstick.getLocationOnScreen(analogr2_location);
				if (analogr2CenterY == 0)
				{
					analogr2StartX = analogr2_location[0];
					analogr2StartY = analogr2_location[1];
					analogr2CenterX = analogr2_location[0]+(gamepad_lrstick.getWidth()/2);
					analogr2CenterY = analogr2_location[1]+(gamepad_lrstick.getHeight()/2);

					analogr2CentFX = analogr2CenterX;
					analogr2CentFY = analogr2CenterY;

					analogr2EndX = analogr2_location[0]+gamepad_lrstick.getWidth();
					analogr2EndY = analogr2_location[1]+gamepad_lrstick.getHeight();
					START_PADDINGR2X = ((analogr2CenterX-analogr2StartX)/2);
					START_PADDINGR2Y = ((analogr2CenterY-analogr2StartY)/2);

					analogr2mHalfSizePow2 = (gamepad_lrstick.getHeight()/2) * (gamepad_lrstick.getHeight()/2);
					analogr2mDeadzone = analogr2mHalfSizePow2 / 32;
				}
			}
		}
		// L is measured whenever there are at least two areas; every layout that sets
		// analogTable_length has at least two.
		if(analogTable_length >= 2)
		{
			ImageView gamepad_llstick;
			gamepad_llstick = (ImageView)customLayout.findViewById(analogResourceId[ANALOG_LEFT]);
			int[] analogl_location = new int[2];
			if (gamepad_llstick != null)
			{
				gamepad_llstick.getLocationOnScreen(analogl_location);
				// As with R, a nonzero analoglCenterY set by a GamePadInit variant keeps the
				// previous L geometry.
				if (analoglCenterY == 0)
				{
					analoglStartX = analogl_location[0];
					analoglStartY = analogl_location[1];
					analoglCenterX = analogl_location[0]+(gamepad_llstick.getWidth()/2);
					analoglCenterY = analogl_location[1]+(gamepad_llstick.getHeight()/2);

					analoglCentFX = analoglCenterX;
					analoglCentFY = analoglCenterY;
					analoglEndX = analogl_location[0]+gamepad_llstick.getWidth();
					analoglEndY = analogl_location[1]+gamepad_llstick.getHeight();

					START_PADDINGLX = ((analoglCenterX-analoglStartX)/2);
					START_PADDINGLY = ((analoglCenterY-analoglStartY)/2);

					analoglmHalfSizePow2 = (gamepad_llstick.getHeight()/2) * (gamepad_llstick.getHeight()/2);
					analoglmDeadzone = analoglmHalfSizePow2 / 32;
				}
			}
		}
	}


	private void startGamepadFadeoutThread(boolean gamepadFadeoutOn)
	{
		// The preference is read again on every call, so a change takes effect at the next start.
		mgamepadFadeout = PreferenceManager.
				getDefaultSharedPreferences(mActivity.getApplicationContext()).
				getBoolean(PREFERENCE_KEY_FADEOUT_GAMEPAD, false);
		// An existing thread is stopped first, so only one whole-pad fade thread runs at a time.
		if (mgamepadFadeout)
		{
			Log.d(TAG, "**************FadeOut ON");
			// A running thread is stopped first, so no thread is left without a reference.
			stopGamepadFadeoutThread();
			gamepadFadeoutThread = new GamepadFadeoutThread();
			gamepadFadeoutThread.start();

		}
		else
		{
			stopGamepadFadeoutThread();
			Log.d(TAG, "**************FadeOut OFF");
		}
	}

	/**
	 * Works as the inverse of startGamepadFadeoutThread. With the fade preference on, the dimming
	 * thread is only stopped; with it off, a fresh one replaces any running one.
	 */
	private void startGamepadFadeoutUnusualThread(boolean gamepadFadeoutOn)
	{
		mgamepadFadeout = PreferenceManager.
				getDefaultSharedPreferences(mActivity.getApplicationContext()).
				getBoolean(PREFERENCE_KEY_FADEOUT_GAMEPAD, false);
		if (mgamepadFadeout)
		{
			Log.d(TAG, "**************FadeOut ON");
			stopGamepadFadeoutUnusualThread();
		}
		else
		{
			Log.d(TAG, "**************FadeOut OFF");
			stopGamepadFadeoutUnusualThread();
			gamepadFadeoutUnusualThread = new GamepadFadeoutUnusualThread();
			gamepadFadeoutUnusualThread.start();

		}
	}
	/**
	 * Polls every 10 ms. After 10 s without a reset of lastTouchUnusualMilliSeconds, it fades
	 * gameButtons slots 6 to 9 to 10% opacity. A queued fade-in restores them at once.
	 */
	private class GamepadFadeoutUnusualThread extends Thread
	{
		private long currentMilliSeconds = System.currentTimeMillis();
		/**
		 * These flags are written from other threads (halt, fadein and the posted fade-in
		 * runnable) and read by the polling loop, hence volatile.
		 */
		private volatile boolean halted = false;
		private volatile boolean fadeouted = false;
		private volatile boolean fadeinQueued = false;
		private GamepadFadeoutUnusualThread(){
			// Starts the 10 s count from the moment the thread is created.
			lastTouchUnusualMilliSeconds = System.currentTimeMillis();
		}
		private void halt(){
			Log.d(TAG, "Fadeout Halt");

			halted = true;
		}
		private boolean isFadeouted(){

			Log.d(TAG, "Fadeout isFadeouted");

			return fadeouted;
		}
		private void fadein(){
			Log.d(TAG, "Fadeout fadein");

			fadeinQueued = true;
		}
		public void run()
		{
			Log.d(TAG, "Fadeout Start");
			while (!halted)
			{


				// Idle time is checked only while not faded, so one fade-out is posted per idle
				// period.
				if (!fadeouted)
				{
					currentMilliSeconds = System.currentTimeMillis();
					// Example: with the last reset at t = 0 ms, the check first passes at t =
					// 10001 ms.
					if (currentMilliSeconds - lastTouchUnusualMilliSeconds > startFadeOutUnusualIdolMilliSeconds)
					{

						// Set before posting, so the next 10 ms poll does not post a second fade
						// while this one waits on the UI thread.
						fadeouted = true;
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// FillAfter keeps the views at 0.1 alpha after the 1000 ms
								// animation ends, instead of snapping back.
								AlphaAnimation animation = new AlphaAnimation(1.00f, 0.1f);
								animation.setDuration(1000);
								animation.setInterpolator(new AccelerateInterpolator());
								animation.setFillAfter(true);
								animation.setFillEnabled(true);

								// In the default buttonTable, slots 6 to 9 are gamepad_ll_button,
								// gamepad_rr_button, gamepad_start and gamepad_back. Each view is
								// looked up by that slot's resource id.
								int resId_r = gameButtons[6].getResourceId();
								ImageView buttonView_r = (ImageView) customLayout.findViewById(resId_r);
								if (buttonView_r != null) {
									buttonView_r.startAnimation(animation);
								}
								int resId_l = gameButtons[7].getResourceId();
								ImageView buttonView_l = (ImageView) customLayout.findViewById(resId_l);
								if (buttonView_l != null) {
									buttonView_l.startAnimation(animation);
								}
								int resId_start = gameButtons[8].getResourceId();
								ImageView buttonView_start = (ImageView) customLayout.findViewById(resId_start);
								if (buttonView_start != null) {
									buttonView_start.startAnimation(animation);
								}

								int resId_back = gameButtons[9].getResourceId();
								ImageView buttonView_back = (ImageView) customLayout.findViewById(resId_back);
								if (buttonView_back != null) {
									buttonView_back.startAnimation(animation);
								}

							}

						});

					}
				}
				// The flag is cleared before posting, so each fadein() call posts at most one
				// restore.
				if (fadeinQueued)
				{
					fadeinQueued = false;
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
							// A zero duration with fillAfter jumps straight back to full opacity.
							animation.setDuration(0);
							animation.setInterpolator(new AccelerateInterpolator());
							animation.setFillAfter(true);
							animation.setFillEnabled(true);

							int resId_r = gameButtons[6].getResourceId();
							ImageView buttonView_r = (ImageView) customLayout.findViewById(resId_r);
							if (buttonView_r != null) {
								buttonView_r.startAnimation(animation);
							}
							int resId_l = gameButtons[7].getResourceId();
							ImageView buttonView_l = (ImageView) customLayout.findViewById(resId_l);
							if (buttonView_l != null) {
								buttonView_l.startAnimation(animation);
							}
							int resId_start = gameButtons[8].getResourceId();
							ImageView buttonView_start = (ImageView) customLayout.findViewById(resId_start);
							if (buttonView_start != null) {
								buttonView_start.startAnimation(animation);
							}

							int resId_back = gameButtons[9].getResourceId();
							ImageView buttonView_back = (ImageView) customLayout.findViewById(resId_back);
							if (buttonView_back != null) {
								buttonView_back.startAnimation(animation);
							}

							// fadeouted is cleared only here on the UI thread. isFadeouted
							// therefore stays true until the restore has actually been started.
							fadeouted = false;
						}
					});
				}
				try
				{
					// The 10 ms sleep bounds both how soon halt ends the loop and how soon a
					// queued fade-in is posted.
					sleep(10);
				} catch (InterruptedException e)
				{
					// An interrupt does not end the loop; only the halted flag does.
					Log.stackTrace(e);
				}
			}
			Log.d(TAG, "Fadeout Exit");
		}
	}

	/**
	 * If the thread has faded the pad, a fade-in is queued first. The calling thread then sleeps
	 * 50 ms, five poll periods, so the loop can post that fade-in before halt ends it. The sleep
	 * happens whenever a thread exists, faded or not.
	 */
	private void stopGamepadFadeoutThread()
	{
		Log.d(TAG, "stopGamepadFadeoutThread");
		if (gamepadFadeoutThread != null)
		{
			if(gamepadFadeoutThread.isFadeouted())
			{
				gamepadFadeoutThread.fadein();

			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// halt only sets the flag. The thread finishes on its next loop check, and dropping
			// the reference lets a later start create a new one.
			gamepadFadeoutThread.halt();
			gamepadFadeoutThread = null;
		}
	}
	/**
	 * Same sequence as stopGamepadFadeoutThread, applied to the dimming thread and its fade-in.
	 */
	private void stopGamepadFadeoutUnusualThread()
	{
		Log.d(TAG, "stopGamepadFadeoutUnusualThread");
		if (gamepadFadeoutUnusualThread != null)
		{
			if(gamepadFadeoutUnusualThread.isFadeouted())
			{
				gamepadFadeoutUnusualThread.fadein();

			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			gamepadFadeoutUnusualThread.halt();
			gamepadFadeoutUnusualThread = null;
		}
	}
	/**
	 * Polls every 10 ms and fades the entire gamepadView to invisible after 5 s without a touch.
	 * Down, move and release all refresh lastTouchMilliSeconds, so any touch activity postpones
	 * the fade.
	 */
	private class GamepadFadeoutThread extends Thread
	{
		private long currentMilliSeconds = System.currentTimeMillis();
		private volatile boolean halted = false;
		private volatile boolean fadeouted = false;
		private volatile boolean fadeinQueued = false;
		private GamepadFadeoutThread(){
			// Restarts the 5 s count when the thread is created, so a new thread never fades at
			// once from an old timestamp.
			lastTouchMilliSeconds = System.currentTimeMillis();
		}
		private void halt(){
			Log.d(TAG, "Fadeout Halt");
			halted = true;
		}
		private boolean isFadeouted(){
			Log.d(TAG, "Fadeout isFadeouted");
			return fadeouted;
		}
		private void fadein(){
			Log.d(TAG, "Fadeout fadein");
			fadeinQueued = true;
		}
		public void run()
		{
			Log.d(TAG, "Fadeout Start");
			while (!halted)
			{
				if (!fadeouted)
				{
					currentMilliSeconds = System.currentTimeMillis();
					// Example: a last touch at t = 0 ms first fades the pad at t = 5001 ms.
					if (currentMilliSeconds - lastTouchMilliSeconds > startFadeOutIdolMilliSeconds)
					{
						fadeouted = true;
						mActivity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// A view animation changes only drawing. Hit testing here uses the
								// stored bounds, so onTouchEvent and Click catch the first touch
								// on a faded pad and turn it into a fade-in.
								AlphaAnimation animation = new AlphaAnimation(1.00f, 0.0f);
								animation.setDuration(1000);
								animation.setInterpolator(new AccelerateInterpolator());
								animation.setFillAfter(true);
								animation.setFillEnabled(true);

								gamepadView.startAnimation(animation);
							}

						});

					}
				}
				if (fadeinQueued)
				{
					fadeinQueued = false;
					mActivity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
							animation.setDuration(0);
							animation.setInterpolator(new AccelerateInterpolator());
							animation.setFillAfter(true);
							animation.setFillEnabled(true);

							// The zero-length 0-to-1 animation restores the pad immediately.
							// fadeouted is cleared afterwards, as in the dimming thread.
							gamepadView.startAnimation(animation);
							fadeouted = false;
						}
					});
				}
				try
				{
					sleep(10);
				} catch (InterruptedException e)
				{
					Log.stackTrace(e);
				}
			}
			Log.d(TAG, "Fadeout Exit");
		}
	}



private final int ANALOG_X = 0;
private final int ANALOG_Y = 1;
/**
 * The D-pad centre in screen coordinates. dpadCenterY also acts as WindowFocusChanged's measure-me
 * marker when it is 0.
 */
private int dpadCenterX = 0;
private int dpadCenterY = 0;
/**
 * Squared radius of the pad circle. mDeadzone is 1/32 of it, and getDpadValue compares squared
 * distances against both.
 */
private int mHalfSizePow2 = 0;
private int mDeadzone = 0;
/**
 * DPAD_OUT_RANGE is below DPAD_CENTER, so any value >= DPAD_CENTER means the pointer is on the
 * pad, either at its centre or on a direction.
 */
private final int DPAD_OUT_RANGE = -2;
private final int DPAD_CENTER = -1;
/**
 * Button indexes are 0 or more, so this -1 marks a pointer holding no button.
 */
private final int GAMEBUTTON_OUT_RANGE = -1;
private final int ANALOGMODE_NORMAL	= 0;	// 通常操作
private final int ANALOGMODE_MOVE		= 1;	// 移動操作
private final int ANALOGMODE_DOUBLE		= 2;	// ダブルアナログ操作

/**
 * Origins for stick offsets in getAnalogValue and handleOnScreenGamepadMove. They equal the area
 * centres after measuring, and ANALOGMODE_MOVE replaces them with touch-down points.
 */
private int analoglCentFX = 0;
private int analoglCentFY = 0;

private int analogrCentFX = 0;
private int analogrCentFY = 0;

/**
 * Centre, top-left corner and bottom-right corner of the L box in screen coordinates. An all-zero
 * box contains only (0,0).
 */
private int analoglCenterX = 0;
private int analoglCenterY = 0;
private int analoglStartX = 0;
private int analoglStartY = 0;
private int analoglEndX = 0;
private int analoglEndY = 0;
private int analoglmHalfSizePow2 = 0;
private int analoglmDeadzone = 0;
/**
 * Half the distance from edge to centre. It is subtracted from the scale divisor, so full-scale
 * output is reached halfway to the edge.
 */
private int START_PADDINGLX = 0;
private int START_PADDINGLY = 0;
/**
 * Set while a pointer holds L. It lets handleOnScreenGamepadMove clamp that pointer into the L
 * box, and it is a single flag for all pointers.
 */
private boolean analoglflag = false;
/**
 * Same roles as the L fields, for the right stick area.
 */
private int analogrCenterX = 0;
private int analogrCenterY = 0;
private int analogrStartX = 0;
private int analogrStartY = 0;
private int analogrEndX = 0;
private int analogrEndY = 0;
private int analogrmHalfSizePow2 = 0;
private int analogrmDeadzone = 0;
private int START_PADDINGRX = 0;
private int START_PADDINGRY = 0;
private boolean analogrflag = false;
/**
 * Same roles again for the third stick area of the GamePadInit5 layout.
 */
private int analogr2CentFX = 0;
private int analogr2CentFY = 0;
private int analogr2CenterX = 0;
private int analogr2CenterY = 0;
private int analogr2StartX = 0;
private int analogr2StartY = 0;
private int analogr2EndX = 0;
private int analogr2EndY = 0;
private int analogr2mHalfSizePow2 = 0;
private int analogr2mDeadzone = 0;

private int START_PADDINGR2X = 0;

private int START_PADDINGR2Y = 0;

private boolean analogr2flag = false;

/**
 * 65535 is the full-scale stick output at one divisor of distance from the origin; larger offsets
 * scale past it.
 */
private final int ANALOG_MAX_DATA = 0xFFFF;

/**
 * The lowest of the three sentinels. A getAnalogValue result >= ANALOGL_CENTER therefore means any
 * hit inside a stick box. In the analog index arrays this value marks a pointer that holds no
 * stick.
 */
private final int ANALOG_OUT_RANGE = -3843;

/**
 * getAnalogValue ORs a stick bit into these. For example, ANALOGL_CENTER | RESOURCEID_ANALOGL =
 * -3586, whose low byte 0xFE is outside 0 to 7 and whose 0xFF00 part still carries the L bit.
 */
private final int ANALOGL_CENTER = -3842;

private final int ANALOGR_CENTER = -3841;

/**
 * Shared by all double-tap buttons. It is true between the first and second release, and only
 * ViewInit5, the second release and keyDownCanel clear it.
 */
private boolean Double_Flag=false;
/**
 * Passed as the release argument of the image switchers. switchGamebuttonImage uses it directly as
 * the enabled state, so TAP disables a button view.
 */
private final boolean TAP = false;
private final boolean RELEASE = true;

/**
 * Returns DPAD_OUT_RANGE outside the circle, DPAD_CENTER inside the dead zone, and otherwise one
 * of four directions in hundredths of a degree clockwise from up: 0, 9000, 18000 or 27000. Screen
 * y grows downward. Example with the 200 px pad: offset (20, 10) has a squared distance of 500,
 * which lies between 312 and 10000. atan(0.5) is about 0.46 rad, at most π/4, so the result is
 * 9000 (right).
 */
private int getDpadValue( int x, int y )
{
	x -= dpadCenterX;
	y -= dpadCenterY;

	int value = -1;
	int radius = ( x * x ) + ( y * y );

	double rads = 0;

	if(radius > mHalfSizePow2)
	{
		//外
		value = DPAD_OUT_RANGE;
	}

	else if (radius < mDeadzone)
	{
		//中
		value = DPAD_CENTER;
	}
	else
	{
		// For x > 0 the angle runs from -π/2 (up) to π/2 (down), so the quarter-π boundaries split
		// it into up, right and down.
		if (x > 0)
		{
			rads = Math.atan((double)y / x);
            if (rads <= (-0.25*Math.PI))			value = 0;
            else if (rads <= (0.25*Math.PI))		value = 90*100;
            else					value = 180*100;
		}
		else if (x < 0)
		{
			// Dividing by a negative x flips the sign of the angle. Example: (-10, -30) gives
			// atan(3), about 1.25 rad, which is above π/4, so the result is 0 (up).
			rads = Math.atan((double)y / x);
            if (rads <= (-0.25*Math.PI))			value = 180*100;
            else if (rads <= (0.25*Math.PI))		value = 270*100;
            else					value = 0;
		}
		else if (y > 0)
		{
			// Straight below the centre. The x == 0, y <= 0 case below means straight above.
			value = 180*100;
		}
		else
		{
			value = 0;
		}
	}

	return value;
}

/**
 * Finds the stick box containing the point and returns ANALOG_OUT_RANGE when there is none.
 * Otherwise it returns the stick bits plus either a direction 0 to 7 in the low byte or, inside a
 * dead zone, a centre code. Directions are measured from the CentF origins, not the fixed centres.
 */
private int getAnalogValue( int x, int y )
{
	int poslX = x - analoglCentFX;
	int poslY = y - analoglCentFY;
	int posrX = x - analogrCentFX;
	int posrY = y - analogrCentFY;

	int posr2X = x - analogr2CentFX;
	int posr2Y = y - analogr2CentFY;

	int posX = 0;
	int posY = 0;
	int value = 0;
	int exit_flag=0;
	// Squared distances from each origin; only the dead-zone checks use them.
	int radiusl = ( poslX * poslX ) + ( poslY * poslY );
	int radiusr = ( posrX * posrX ) + ( posrY * posrY );
	int radiusr2 = ( posr2X * posr2X ) + ( posr2Y * posr2Y );

	int set_flag =0;

	// set_flag starts with every candidate stick bit, and each box miss below XORs its bit away.
	// The R2 box is only considered in a layout with an R2 area.
	if(analogTable_length >= 3)	set_flag=RESOURCEID_ANALOGR2 | RESOURCEID_ANALOGR | RESOURCEID_ANALOGL;
	else		set_flag=RESOURCEID_ANALOGR | RESOURCEID_ANALOGL;

	// The box bounds are inclusive. A miss sets that stick's exit bit and removes its bit from
	// set_flag.
	if( x<analoglStartX || x>analoglEndX || y<analoglStartY || y >analoglEndY)
	{
		exit_flag = exit_flag | 0x0001;set_flag = set_flag^RESOURCEID_ANALOGL;
	}

	if( x<analogrStartX || x>analogrEndX || y<analogrStartY || y >analogrEndY)
	{
		exit_flag = exit_flag | 0x0002;set_flag = set_flag^RESOURCEID_ANALOGR;
	}

	if(analogTable_length >= 3)
	{
		if( x<analogr2StartX || x>analogr2EndX || y<analogr2StartY || y >analogr2EndY)
		{
			exit_flag = exit_flag | 0x0004;set_flag = set_flag^RESOURCEID_ANALOGR2;
		}
	}

	if(analogTable_length >= 3)
	{
		// Exit bits 1, 2 and 4 all set means the point missed every box. In a two-area layout,
		// bits 1 and 2 (value 3) mean the same.
		if(exit_flag >= 0x0007) return ANALOG_OUT_RANGE;
	}
	else
	{
		if(exit_flag >= 0x0003) return ANALOG_OUT_RANGE;
	}

	// Exactly one remaining bit chooses the offsets. If the point lies in two overlapping boxes,
	// set_flag keeps both bits, none of these tests matches, posX and posY stay 0, and the result
	// is RESOURCEID_ANALOG_UP with both bits.
	if(set_flag == RESOURCEID_ANALOGL){posX=poslX; posY=poslY;}
	if(set_flag == RESOURCEID_ANALOGR){posX=posrX; posY=posrY;}
	if(set_flag == RESOURCEID_ANALOGR2 && analogTable_length >= 3){posX=posr2X; posY=posr2Y;}

	double rads = 0;
	// Dead zones are tested in the order L, R, R2 against each stick's own origin, independent of
	// set_flag. An unmeasured stick has a zero dead zone that never passes.
	if(radiusl < analoglmDeadzone)
	{
		value = ANALOGL_CENTER | RESOURCEID_ANALOGL;
	}
	else if(radiusr < analogrmDeadzone)
	{
	    value = ANALOGR_CENTER | RESOURCEID_ANALOGR;
	}
	else if(radiusr2 < analogr2mDeadzone && analogTable_length >= 3)
	{
	    value = ANALOGR_CENTER | RESOURCEID_ANALOGR2;
	}
	else
	{
		// 8方向の境界は ±π/8, ±3π/8
		if (posX > 0)
		{
			// Example: offset (10, -30) gives atan(-3), about -1.25 rad, which is at or below
			// -3π/8 (about -1.18), so the result is RESOURCEID_ANALOG_UP with the stick bit. For L
			// that is 256.
			rads = Math.atan((double)posY / posX);
            if (rads <= (-Math.PI*3/8))	value = RESOURCEID_ANALOG_UP | set_flag;
            else if (rads <= (-Math.PI/8))	value= RESOURCEID_ANALOG_RIGHT_UP | set_flag;
            else if (rads <= (Math.PI/8))	value= RESOURCEID_ANALOG_RIGHT | set_flag;
            else if (rads <= (Math.PI*3/8))	value= RESOURCEID_ANALOG_RIGHT_DOWN | set_flag;
            else value= RESOURCEID_ANALOG_DOWN | set_flag;
		}
		else if (posX < 0)
		{
			// Mirrored for x < 0. Example: (-10, -30) gives atan(3), about 1.25 rad, above 3π/8,
			// so the result is up again.
			rads = Math.atan((double)posY / posX);
            if (rads <= (-Math.PI*3/8))	value = RESOURCEID_ANALOG_DOWN | set_flag;
            else if (rads <= (-Math.PI/8))	value= RESOURCEID_ANALOG_LEFT_DOWN | set_flag;
            else if (rads <= (Math.PI/8))	value= RESOURCEID_ANALOG_LEFT | set_flag;
            else if (rads <= (Math.PI*3/8))	value= RESOURCEID_ANALOG_LEFT_UP | set_flag;
            else value= RESOURCEID_ANALOG_UP | set_flag;
		}
		else if (posY > 0)
		{
			// posX == 0 cannot be decided by atan, so the sign of posY alone picks down or up.
			value = RESOURCEID_ANALOG_DOWN | set_flag;
		}
		else
		{
			value = RESOURCEID_ANALOG_UP | set_flag;
		}
	}
	return value;
}

/**
 * Linear scan over the current layout's buttons. The first box containing the point wins, which
 * settles touches on shared edges by table order.
 */
private int getGamebuttonIndex( int x, int y )
{
	int value = GAMEBUTTON_OUT_RANGE;
	for (int i=0;i<buttonTable_length;i++)
	{
		if(gameButtons[i].inArea(x, y))
		{
			value = i;
			break;
		}
	}
	return value;
}

/**
 * Re-enables all four arrows, then on a press disables the arrow or arrows for the direction.
 * DPAD_CENTER and values without a case leave all four enabled. Diagonal cases disable two arrows
 * each.
 */
private void switchDpadImage( int value, boolean release )
{
	for (int resourceId : dpadResourceId)
	{
		// The reset loop skips missing views, so a layout without D-pad views passes through
		// harmlessly.
		ImageView buttonView = (ImageView)customLayout.findViewById(resourceId);
		if (buttonView != null)
		{
			if (!buttonView.isEnabled())
			{
				buttonView.setEnabled(true);
			}
		}
	}
	if (!release)
	{
		switch( value )
		{
			case 0:		// 上
				ImageView button;
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
				button.setEnabled(false);
				break;
			case 4500:	// 右上
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
				button.setEnabled(false);
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
				button.setEnabled(false);
				break;
			case 9000:	// 右
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
				button.setEnabled(false);
				break;
			case 13500:	// 右下
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
				button.setEnabled(false);
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
				button.setEnabled(false);
				break;
			case 18000:	// 下
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
				button.setEnabled(false);
				break;
			case 22500:	// 左下
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
				button.setEnabled(false);
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
				button.setEnabled(false);
				break;
			case 27000:	// 左
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
				button.setEnabled(false);
				break;
			case 31500:	// 左上
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
				button.setEnabled(false);
				button = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
				button.setEnabled(false);
				break;
		}
	}
}


private void switchAnalogImage( int value, boolean release )
{
	// The low byte is the direction (0 to 7) or 0xFE and 0xFF for the centre codes, which match no
	// case.
	int analogvalue = value & 0x000000FF;

		if( !release )
		{
			//-------------連打対策----------------//
			if((value & RESOURCEID_ANALOGR) != 0 )
			{
				// Only real directions are remembered. A repeat of the last direction returns
				// before any view is touched, so move events that keep the same direction cost no
				// redraw.
				if(analogvalue <=7)
				{
					if (analogvalue == lastActiveR)
					{
						Log.d("it is same as before R");
						return;
					}
					lastActiveR = analogvalue;
				}
			}
			//-------------連打対策----------------//
			if((value & RESOURCEID_ANALOGL) != 0 )
			{
				if(analogvalue <=7)
				{
					if (analogvalue == lastActiveL)
					{
						Log.d("it is same as before L");
						return;
					}
					lastActiveL = analogvalue;
				}
			}
		}
		else
		{
			// A release forgets both sticks' last directions, so the next press always redraws.
			lastActiveR = -1;
			lastActiveL = -1;
		}

		// All images of each stick whose bit is set are re-enabled, then the switch below disables
		// the one for the new direction.
		if((value & RESOURCEID_ANALOGR) != 0 )
		{
			for (int resourceId : analogrResourceId)
			{
				ImageView buttonView = (ImageView)customLayout.findViewById(resourceId);
				if (buttonView != null) buttonView.setEnabled(true);
			}
		}
		if((value & RESOURCEID_ANALOGL) != 0 )
		{
			for (int resourceId : analoglResourceId)
			{
				ImageView buttonView = (ImageView)customLayout.findViewById(resourceId);
				if (buttonView != null) buttonView.setEnabled(true);
			}
		}

		if (!release)
		{

			// Only the R and L bits pick images. R2 results carry neither bit, so they change no
			// image.
			switch( analogvalue )
			{
				case 0:		// 上
					ImageView button;
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_UP]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_UP]);
						button.setEnabled(false);
					}
					break;
				case 1:		// 下
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_DOWN]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_DOWN]);
						button.setEnabled(false);
					}
					break;
				case 2:		// 右
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT]);
						button.setEnabled(false);
					}
					break;
				case 3:		// 左
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT]);
						button.setEnabled(false);
					}
					break;
				case 4:		// 右上
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT_UP]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT_UP]);
						button.setEnabled(false);
					}
					break;
				case 5:		// 右下
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT_DOWN]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT_DOWN]);
						button.setEnabled(false);
					}
					break;
				case 6:		// 左上
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT_UP]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT_UP]);
						button.setEnabled(false);
					}
					break;
				case 7:		// 左下
					if((value & RESOURCEID_ANALOGR) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT_DOWN]);
						button.setEnabled(false);
					}
					if((value & RESOURCEID_ANALOGL) != 0 )
					{
						button = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT_DOWN]);
						button.setEnabled(false);
					}
					break;
			}
		}
}



/**
 * Shows a pressed button by disabling its view on TAP and restores it by enabling on RELEASE.
 */
private void switchGamebuttonImage( int bnum, boolean release )
{
	int resourceId = gameButtons[bnum].getResourceId();
	ImageView buttonView = (ImageView)customLayout.findViewById(resourceId);
	buttonView.setEnabled(release);
}

/**
 * Reports the flag toggled by code-19 presses and cleared by code-9 presses.
 */
public boolean isSendStatus(){return m_send_pause;}

/**
 * Runs for 30 ms, and only when the preference allowed it and the system returned a Vibrator.
 */
public void vibration()
{
	Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
	if(vibrator!=null && vibrationEnabled)
	{
		vibrator.vibrate(VIBRATION_TIME);
	}
}

/**
 * Sends {sendValue, 1} and then {sendValue, 0} as two key messages. The calling thread is blocked
 * for the 100 ms between them.
 */
private void sendKeyWithOnePushButton(int sendValue)
{
	Bundle bundle1 = new Bundle();
	final int[] sendvalue1={ sendValue, 1};
	bundle1.putIntArray(MESSAGE_KEY, sendvalue1);
	Message msg1 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
	msg1.setData(bundle1);
	mhandler.sendMessage(msg1);

	try {
		Thread.sleep(100);
	}catch(InterruptedException e){

	}

	Bundle bundle2 = new Bundle();
	final int[] sendvalue2={ sendValue, 0};
	bundle2.putIntArray(MESSAGE_KEY, sendvalue2);
	Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
	msg2.setData(bundle2);
	mhandler.sendMessage(msg2);
}




/**
 * Hides both menu buttons with GONE, so they also give up their layout space.
 */
private final Runnable CloseMenuDelay =new Runnable()
{
    @Override
    public void run(){
	if(menu_button!=null)
	{
		menu_button.setVisibility(View.GONE);
		setting_button.setVisibility(View.GONE);
	}
    }
};


/**
 * Makes both menu buttons visible at once, without animation.
 */
public void ShowMenu()
{
	if(menu_button!=null)  {
		menu_button.setVisibility(View.VISIBLE);
		setting_button.setVisibility(View.VISIBLE);
	}
}

/**
 * new Handler() binds to the calling thread's Looper, so CloseMenuDelay runs on that same thread
 * 500 ms later.
 */
public void CloseMenu()
{
	//ここで直接消さずに500ms後に消す
	if(menu_button!=null){
		menu_button.setVisibility(View.VISIBLE);
		setting_button.setVisibility(View.VISIBLE);
		new Handler().postDelayed(CloseMenuDelay,500);
	}

}

/**
 * Slides both buttons up from just below the top of the Bottom view to their layout positions in
 * 500 ms, as one AnimatorSet. They are disabled for the duration of the slide.
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public void startMenuAnimation(){
	ImageView bottom_menu =(ImageView)mActivity.findViewById(R.id.Bottom);
	// Example: Bottom top at 1000, button height 80 and layout top 600 animate y from 1080 to 600.
	ObjectAnimator menu_up =ObjectAnimator.ofFloat(menu_button,"y",(float)(bottom_menu.getTop()+menu_button.getHeight()),(float)menu_button.getTop());
	ObjectAnimator setting_up =ObjectAnimator.ofFloat(setting_button,"y",(float)(bottom_menu.getTop()+setting_button.getHeight()),(float)setting_button.getTop());
	AnimatorSet up_set =new AnimatorSet();
	up_set.playTogether(menu_up,setting_up);
	up_set.addListener(new AnimatorListenerAdapter()
	{
		@Override
		public void onAnimationStart(Animator animation)
		{
			menu_button.setVisibility(View.VISIBLE);
			setting_button.setVisibility(View.VISIBLE);
			menu_button.setEnabled(false);
			setting_button.setEnabled(false);
		}
		@Override
		public void onAnimationEnd(Animator animator)
		{
			// Enabling at the end is what lets closeMenuAnimation run. A close requested during
			// the slide-in is skipped.
			menu_button.setEnabled(true);
			setting_button.setEnabled(true);
		}
	});
	up_set.setDuration(500);
	up_set.start();
}

/**
 * Runs only while menu_button is enabled. That holds after a finished slide-in and not during one
 * or after a close, since both animations disable the buttons at their start. The buttons slide
 * down over 1000 ms and end INVISIBLE, keeping their layout space.
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public void closeMenuAnimation(){
	ImageView bottom_menu =(ImageView)mActivity.findViewById(R.id.Bottom);
	if(menu_button.isEnabled()){
		ObjectAnimator menu_down =ObjectAnimator.ofFloat(menu_button,"y",(float)menu_button.getTop(),(float)(bottom_menu.getTop()+menu_button.getHeight()));
		ObjectAnimator setting_down =ObjectAnimator.ofFloat(setting_button,"y",(float)setting_button.getTop(),(float)(bottom_menu.getTop()+setting_button.getHeight()));
		AnimatorSet down_set =new AnimatorSet();
		down_set.playTogether(menu_down,setting_down);
		down_set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				menu_button.setEnabled(false);
				setting_button.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				menu_button.setVisibility(View.INVISIBLE);
				setting_button.setVisibility(View.INVISIBLE);
			}
		});
		down_set.setDuration(1000);
		down_set.start();
	}
}


/**
 * Polls every 100 ms and sends MESSAGE_TYPE_CLOSEMENU once when 3 s pass after the last open(). It
 * keeps running, ready for the next open(), until halted.
 */
private class MenuFadeoutThread extends Thread
{

	private long currentMilliSeconds = System.currentTimeMillis();
	private volatile boolean halted = false;
	private volatile boolean fadeouted = false;

	private MenuFadeoutThread() {
		lasttouchMenuMilliSeconds = System.currentTimeMillis();
	}

	private void halt() {
		Log.d(TAG, "Menu Fadeout Halt");
		halted = true;
	}

	/**
	 * Called from the touch path on every menu-area touch. It restarts the 3 s count, re-arms the
	 * one-shot close and calls showMenuGuide on the activity.
	 */
	public void open() {
		lasttouchMenuMilliSeconds = System.currentTimeMillis();
		fadeouted = false;
		mActivity.showMenuGuide();
	}

	public void run() {
		Log.d(TAG, "Menu Fadeout Start");
		while (!halted) {


			if (!fadeouted) {
				currentMilliSeconds = System.currentTimeMillis();
				if (currentMilliSeconds - lasttouchMenuMilliSeconds > startMenuFadeOutIdolMilliSeconds) {

					// Set before sending, so the close message goes out once per open().
					fadeouted = true;
					Message msg = mhandler.obtainMessage(MESSAGE_TYPE_CLOSEMENU);
					mhandler.sendMessage(msg);

				}
			}
			try {
				sleep(100);
			} catch (InterruptedException e) {
				Log.stackTrace(e);
			}
		}
		Log.d(TAG, "Menu Fadeout Exit");
	}
}

    /**
     * Creates the thread only on the first menu touch after a stop. Later touches just call open()
     * again on the running thread.
     */
    private void startMenuFadeoutThread()
    {
        if (menuFadeoutThread == null) {
            menuFadeoutThread = new MenuFadeoutThread();
            menuFadeoutThread.start();
        }
        menuFadeoutThread.open();
    }

    /**
     * After halting, the reference is dropped, so the next menu touch starts a new thread.
     */
    private void stopMenuFadeoutThread() {
        if (menuFadeoutThread != null) {
            menuFadeoutThread.halt();
        }
        menuFadeoutThread = null;
    }

/**
 * Stops the same threads as onPause without calling super, so a caller can end the session's
 * timers while the fragment stays resumed.
 */
public void stopSession()
{
	Log.d("stopSession(StreamingMode)");
	if (!mActivity.isInputOnly())
	{
		stopGamepadFadeoutThread();
		stopGamepadFadeoutUnusualThread();
	}
	stopMenuFadeoutThread();
}



/**
 * Only one thread is faded in per call, with the whole-pad thread taking precedence. That thread's
 * timer is restarted so it does not fade again at once.
 */
public void Click(View v)
{
	if (gamepadFadeoutThread != null && gamepadFadeoutThread.isFadeouted())
	{
		gamepadFadeoutThread.fadein();
		lastTouchMilliSeconds = System.currentTimeMillis();

	}
	else if (gamepadFadeoutUnusualThread != null && gamepadFadeoutUnusualThread.isFadeouted())
	{
		gamepadFadeoutUnusualThread.fadein();
		lastTouchUnusualMilliSeconds = System.currentTimeMillis();
	}
}

/**
 * A touch on a faded pad only fades it in and returns true; none of the gamepad handlers see that
 * touch. Other events are dispatched per action, and the method then returns false even when a
 * control was hit.
 */
public boolean onTouchEvent(MotionEvent event)
{
	boolean eventConsumed = false;

	if (gamepadFadeoutThread != null && gamepadFadeoutThread.isFadeouted())
	{
		gamepadFadeoutThread.fadein();
		lastTouchMilliSeconds = System.currentTimeMillis();
		eventConsumed = true;
	}
	else
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
		// The show preference is read for every event, so toggling it takes effect on the next
		// touch.
		final boolean showGamepad = preference.getBoolean("streaming_gamepad_show_checkbox_key", true);

		// ACTION_MASK strips the pointer index bits, so secondary-finger events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch( event.getAction() & MotionEvent.ACTION_MASK )
		{
			case MotionEvent.ACTION_DOWN:
				onActionDown(event, showGamepad);

				if (!mActivity.isInputOnly())
				{
					// The fade thread is stopped for as long as a gesture lasts. The count tells
					// ACTION_UP to start it again.
					stopGamepadFadeoutThread();
					gamepadFadeoutCount = 1;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				onActionMove(event, showGamepad);
				break;

			case MotionEvent.ACTION_UP:
				onActionUp(event, showGamepad);
				// The restart happens only when the last finger lifts, the pad is shown and the
				// count records that this gesture stopped the thread.
				if (showGamepad)
				{
					if (gamepadFadeoutCount != 0)
					{
						gamepadFadeoutCount = 0;
						if (!mActivity.isInputOnly())
						{
							startGamepadFadeoutThread(showGamepad);
						}
					}
				}

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				onActionPointerDown(event, showGamepad);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				onActionPointerUp(event, showGamepad);
				break;
			}
	}
	return eventConsumed;
}

private void onActionDown(MotionEvent event, boolean showGamepad)
{
	// ACTION_DOWN has one pointer, at index 0. Its id, not its index, keys the per-pointer slots.
	int id = event.getPointerId(0);
	int x = (int)event.getX();
	int y = (int)event.getY();
	handleOnScreenGamepadDown(x, y, id, showGamepad);

}

private void onActionPointerDown(MotionEvent event, boolean showGamepad)
{
	// The action index names the finger that went down. Its id stays stable for the rest of the
	// gesture, while indexes can shift.
	int pointerIndex = event.getActionIndex();
	int id = event.getPointerId(pointerIndex);
	int x = (int)event.getX(pointerIndex);
	int y = (int)event.getY(pointerIndex);
	handleOnScreenGamepadDown(x, y, id, showGamepad);
}

private void onActionMove( MotionEvent event, boolean showGamepad)
{
	// A move event carries every active pointer, so each one goes through
	// handleOnScreenGamepadMove even if only one finger moved.
	for( int index = 0; index < event.getPointerCount(); index++)
	{
		int id = event.getPointerId(index);
		int x = (int)event.getX(index);
		int y = (int)event.getY(index);
		handleOnScreenGamepadMove(x, y, id, showGamepad);
	}
}


private void onActionPointerUp(MotionEvent event, boolean showGamepad)
{
	int pointerIndex = event.getActionIndex();
	int id = event.getPointerId(pointerIndex);
	int x = (int)event.getX(pointerIndex);
	int y = (int)event.getY(pointerIndex);
	handleOnScreenGamepadUp(x, y, id, showGamepad);

}

private void onActionUp(MotionEvent event, boolean showGamepad)
{
	int id = event.getPointerId(0);
	int x = (int)event.getX();
	int y = (int)event.getY();
	handleOnScreenGamepadUp(x, y, id, showGamepad );

}

/**
 * Pointer ids of 12 or more are ignored by all three handlers, because the slot arrays have 12
 * rows.
 */
private final int MAX_POINTERS = 12;

/**
 * Slot sentinels: dpadIndex DPAD_OUT_RANGE = not on D-pad; gameButtonIndex GAMEBUTTON_OUT_RANGE =
 * no button; analog pairs ANALOG_OUT_RANGE = no stick held.
 */
private int[] dpadIndex = new int[MAX_POINTERS];
private int[] gameButtonIndex = new int[MAX_POINTERS];


/**
 * Each row holds the last {x, y} sent for that pointer, or ANALOG_OUT_RANGE twice when the pointer
 * holds no stick. Move compares against it to send only changes.
 */
private int analoglIndex[][] = new int[MAX_POINTERS][2];
private int analogrIndex[][] = new int[MAX_POINTERS][2];
private int analogr2Index[][] = new int[MAX_POINTERS][2];
/**
 * Classifies a new touch and sends its press message. The menu area comes first, then the D-pad,
 * then the stick boxes, then the buttons. The first match wins and is stored in that pointer's
 * slot.
 */
private void handleOnScreenGamepadDown(int x, int y, int pointerId, boolean showGamepad)
{
	Log.d("handleOnScreenGamepadDown");
	lastTouchMilliSeconds = System.currentTimeMillis();
	if (pointerId < MAX_POINTERS)
	{
        // The menu area is checked even when the pad is hidden, and a touch there sends nothing to
        // the gamepad.
        if(menuButton.inArea(x, y))
        {
            startMenuFadeoutThread();
        }
		else{
        if (showGamepad)
		{
			int value = getDpadValue(x, y);
			if(value >= DPAD_CENTER)
			{
				Log.d("handleOnScreenGamepadDown DPAD_CENTER");
				switchDpadImage(value, TAP);
				Bundle bundle = new Bundle();
				// A touch in the pad's dead zone still sends a press, with DPAD_CENTER as its
				// direction.
				final int[] sendvalue={ value, 1};
				bundle.putIntArray(MESSAGE_KEY, sendvalue);
				Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
				msg.setData(bundle);
				mhandler.sendMessage(msg);
				dpadIndex[pointerId] = value;
				vibration();
			}
			else
			{
				value = getAnalogValue(x, y);


				// Any result other than ANALOG_OUT_RANGE means the touch is inside a stick box.
				if (value >= ANALOGL_CENTER)
				{
					Log.d("handleOnScreenGamepadDown ANALOGL_CENTER");

					if (analogModeType == ANALOGMODE_NORMAL)
					{
						switchAnalogImage(value, TAP);
					}

					if (ANALOGR_CENTER >= value)
					{
							if (analogModeType == ANALOGMODE_MOVE && value == ANALOGL_CENTER) {
								Bundle bundle = new Bundle();
								final int[] sendvalue={ 7, 1};
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
								msg.setData(bundle);
								mhandler.sendMessage(msg);

							}
					}
					else
					{
						// Keeps the stick bits. A centre result such as -3586 gives 0xF100, which
						// still tests true only for the L bit.
						int analogflag = (value & 0x0000FF00);
						int sendx = 0, sendy = 0;

						if((analogflag & RESOURCEID_ANALOGR) != 0 )
						{

							if(analogModeType == ANALOGMODE_MOVE)
							{
								// In ANALOGMODE_MOVE the touch point becomes the new R origin and
								// nothing is sent. No slot is set either, so the first move or the
								// release handles this pointer.
								analogrCentFX = x;
								analogrCentFY = y;
								return;
							}
							else
							{
								// Offsets here use the fixed centre, while Move uses CentF; the
								// two are equal in ANALOGMODE_NORMAL.
								int TempPosX = x - analogrCenterX;
								int TempPosY = y - analogrCenterY;
								// Integer division truncates toward zero. Example with centre 200,
								// start 100 and padding 50: a touch at x 230 sends 30 * 65535 / 50
								// = 39321.
								sendx = (TempPosX*ANALOG_MAX_DATA)/((analogrCenterX-analogrStartX)-START_PADDINGRX);
								sendy = (ANALOG_MAX_DATA*TempPosY)/((analogrCenterY-analogrStartY)-START_PADDINGRY);

								Bundle bundle = new Bundle();
								final int[] sendvalue={ sendx, sendy};
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
								msg.setData(bundle);
								mhandler.sendMessage(msg);

								// The flag enables clamping in Move, and the slot records the pair
								// just sent.
								analogrflag = true;
								analogrIndex[pointerId][0] = sendx;
								analogrIndex[pointerId][1] = sendy;

							}
						}
						if((analogflag & RESOURCEID_ANALOGR2) != 0 )
						{
							if(analogModeType == ANALOGMODE_MOVE)
							{
								analogr2CentFX = x;
								analogr2CentFY = y;
								return;
							}
							else
							{
								int TempPosX = x - analogr2CenterX;
								int TempPosY = y - analogr2CenterY;

								sendx = (ANALOG_MAX_DATA*TempPosX)/((analogr2CenterX-analogr2StartX)-START_PADDINGR2X);
								sendy = (ANALOG_MAX_DATA*TempPosY)/((analogr2CenterY-analogr2StartY)-START_PADDINGR2Y);

								Bundle bundle = new Bundle();
								final int[] sendvalue = {sendx, sendy};
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								// R2 offsets go out under MESSAGE_TYPE_ANALOGR, the same type as
								// R; only the slot array differs.
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
								msg.setData(bundle);
								mhandler.sendMessage(msg);

								analogr2flag = true;
								analogr2Index[pointerId][0] = sendx;
								analogr2Index[pointerId][1] = sendy;

							}
						}
						if((analogflag & RESOURCEID_ANALOGL) != 0 )
						{

							if(analogModeType == ANALOGMODE_MOVE)
							{
								// In ANALOGMODE_MOVE a touch on L re-centres the stick at the
								// touch point and also sends key code 7 as pressed.
								analoglCentFX = x;
								analoglCentFY = y;

								Bundle bundle = new Bundle();
								final int[] sendvalue={ 7, 1};
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
								msg.setData(bundle);
								mhandler.sendMessage(msg);
							}

							else
							{
								int TempPosX = x - analoglCenterX;
								int TempPosY = y - analoglCenterY;
								sendx = (ANALOG_MAX_DATA*TempPosX)/((analoglCenterX-analoglStartX)-START_PADDINGLX);
								sendy = (ANALOG_MAX_DATA*TempPosY)/((analoglCenterY-analoglStartY)-START_PADDINGLY);

								Bundle bundle = new Bundle();
								final int[] sendvalue={ sendx, sendy};
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
								msg.setData(bundle);
								mhandler.sendMessage(msg);

								analoglflag = true;
								analoglIndex[pointerId][0] = sendx;
								analoglIndex[pointerId][1] = sendy;

							}
						}


					}
				}
				else
				{
					// Reached only for touches outside every stick box, so buttons lying inside a
					// stick box can never be pressed.
					int bnum = getGamebuttonIndex(x, y);
					if(bnum >= 0)
					{
						Log.d("handleOnScreenGamepadDown getGamebuttonIndex");

						// Touching slots 6 to 9 while they are dimmed restores them and restarts
						// the 10 s dimming timer.
						if(bnum >= 6)
						{
							if(gamepadFadeoutUnusualThread != null && gamepadFadeoutUnusualThread.isFadeouted())
							{
								gamepadFadeoutUnusualThread.fadein();
								lastTouchUnusualMilliSeconds = System.currentTimeMillis();
							}
						}

						switchGamebuttonImage(bnum, TAP);
						Bundle bundle = new Bundle();
						final int[] sendvalue={ gameButtons[bnum].getValue(), 1};
						bundle.putIntArray(MESSAGE_KEY, sendvalue);

						// Integer.MAX_VALUE marks the mode-change button (first entry of
						// buttonCodes5 and buttonCodes6). It goes out as MESSAGE_TYPE_MODECHG
						// instead of a key.
						if(sendvalue[0] == Integer.MAX_VALUE)
						{
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_MODECHG);
							msg.setData(bundle);
							mhandler.sendMessage(msg);
							// keyDownCanel runs before this pointer's slot is set below. It
							// releases everything else that is held, but not this mode button.
							keyDownCanel();
						}
                        else
						{
							// 19でポーズ切替、9でポーズ解除
							if(sendvalue[0] == 19)
							{
								// Only the flag changes; the key message below is sent for code 19
								// either way.
								if(!m_send_pause){
									m_send_pause=true;
								}
								else {
									m_send_pause=false;
								}
							}

							if(sendvalue[0] == 9)
							{
								m_send_pause=false;
							}


							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg.setData(bundle);
							mhandler.sendMessage(msg);
						}
						// Move and Up use the recorded slot to track the slide and the release of
						// this button.
						gameButtonIndex[pointerId] = bnum;

						// Vibration follows D-pad and button presses, not stick touches.
						vibration();
					}
				}
			}
		}
		}
	}
}

private void handleOnScreenGamepadMove( int x, int y, int pointerId, boolean showGamepad)
{
	lastTouchMilliSeconds = System.currentTimeMillis();

	// Unlike Down, this handler does nothing while the pad is hidden; even menu touches are not
	// tracked here.
	if (pointerId < MAX_POINTERS && showGamepad)
	{
		// A pointer that went down on the pad stays tied to the pad until it leaves the circle or
		// enters the dead zone.
		if(dpadIndex[pointerId] >= DPAD_CENTER)
		{
			int value = getDpadValue(x, y);
			// Both DPAD_CENTER and DPAD_OUT_RANGE are negative, so sliding into the dead zone also
			// counts as leaving a direction.
			if(value < 0)
			{
				switchDpadImage(value, RELEASE);
				// handleOnScreenGamepadUp already sends {DPAD_CENTER, 0} and resets the slot. The
				// message and assignment below follow it, so the handler receives the centre
				// message twice and the slot ends at DPAD_CENTER.
				handleOnScreenGamepadUp( x, y, pointerId, showGamepad );
				Bundle bundle = new Bundle();
				final int[] sendvalue={DPAD_CENTER, 0};
				bundle.putIntArray(MESSAGE_KEY, sendvalue);
				Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
				msg.setData(bundle);
				mhandler.sendMessage(msg);
				// The slot is set to DPAD_CENTER, not DPAD_OUT_RANGE, so the pointer still counts as on
				// the D-pad, and moving back onto a direction presses again.
				dpadIndex[pointerId] = DPAD_CENTER;
			}
			else if( value != dpadIndex[pointerId] ){
				// A direction change sends only the new press, with no separate release of the old
				// direction.
				switchDpadImage(value, TAP);
				Bundle bundle = new Bundle();
				final int[] sendvalue={ value, 1};
				bundle.putIntArray(MESSAGE_KEY, sendvalue);
				Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
				msg.setData(bundle);
				mhandler.sendMessage(msg);
				dpadIndex[pointerId] = value;
			}
		}

		else
		{
			// Clamping keeps a held stick inside its box, so dragging past the edge keeps
			// reporting the edge instead of falling out of range. Example: with the box 100 to
			// 300, x 350 becomes 300, an offset of 100 from a 200 origin, which sends 131070 with
			// padding 50.
			if(analoglflag)
			{
				if(analoglIndex[pointerId][0] != ANALOG_OUT_RANGE)
				{
					if(analoglStartX > x)	x =analoglStartX;
					if(analoglStartY > y)	y =analoglStartY;
					if(analoglEndX < x)		x =analoglEndX;
					if(analoglEndY < y)		y =analoglEndY;
				}
			}

			if(analogrflag)
			{
				if(analogrIndex[pointerId][0] != ANALOG_OUT_RANGE)
				{
					if(analogrStartX > x)	x =analogrStartX;
					if(analogrStartY > y)	y =analogrStartY;
					if(analogrEndX < x)		x =analogrEndX;
					if(analogrEndY < y)		y =analogrEndY;
				}
			}
			if(analogr2flag)
			{
				if(analogr2Index[pointerId][0] != ANALOG_OUT_RANGE)
				{
					if(analogr2StartX > x)	x =analogr2StartX;
					if(analogr2StartY > y)	y =analogr2StartY;
					if(analogr2EndX < x)		x =analogr2EndX;
					if(analogr2EndY < y)		y =analogr2EndY;
				}
			}
			// Called with the clamped point, so a pointer holding a stick stays inside a box.
			int value = getAnalogValue(x, y);

			Log.d("handleOnScreenGamepadUp analogValue = " + Integer.toString(value));

			if (value >= ANALOGL_CENTER)
			{
				if(analogModeType == ANALOGMODE_NORMAL)
				{
					switchAnalogImage(value, TAP);
				}

				// This holds for every result from inside a box, the centre codes included.
				if (ANALOGR_CENTER < value)
				{

						int analogflag = (value & 0x0000FF00);
						int sendx = 0, sendy = 0;

						if((analogflag & RESOURCEID_ANALOGR) != 0 )
						{

							// Offsets are taken from CentF, the touch-down point in
							// ANALOGMODE_MOVE and the area centre otherwise.
							int TempPosX = x - analogrCentFX;
							int TempPosY = y - analogrCentFY;
							sendx = (ANALOG_MAX_DATA*TempPosX)/((analogrCenterX-analogrStartX)-START_PADDINGRX);
							sendy = (ANALOG_MAX_DATA*TempPosY)/((analogrCenterY-analogrStartY)-START_PADDINGRY);

							// A message goes out only when the scaled pair differs from the last
							// one sent by this pointer. That also fills the slot on the first move
							// after a ANALOGMODE_MOVE touch-down.
							if(sendx != analogrIndex[pointerId][0] || sendy != analogrIndex[pointerId][1]){
								Bundle bundle = new Bundle();
								final int[] sendvalue = {sendx, sendy};
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
								msg.setData(bundle);
								mhandler.sendMessage(msg);
								analogrIndex[pointerId][0] = sendx;
								analogrIndex[pointerId][1] = sendy;
								analogrflag = true;
							}
						}

						if((analogflag & RESOURCEID_ANALOGR2) != 0 )
						{
							int TempPosX = x - analogr2CentFX;
							int TempPosY = y - analogr2CentFY;
							sendx = (ANALOG_MAX_DATA*TempPosX)/((analogr2CenterX-analogr2StartX)-START_PADDINGR2X);
							sendy = (ANALOG_MAX_DATA*TempPosY)/((analogr2CenterY-analogr2StartY)-START_PADDINGR2Y);

							if(sendx != analogr2Index[pointerId][0] || sendy != analogr2Index[pointerId][1]){
								Bundle bundle = new Bundle();
								final int[] sendvalue = {sendx, sendy};
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
								msg.setData(bundle);
								mhandler.sendMessage(msg);
								analogr2Index[pointerId][0] = sendx;
								analogr2Index[pointerId][1] = sendy;
								analogr2flag = true;
							}
						}

						if((analogflag & RESOURCEID_ANALOGL) != 0 )
						{
							int TempPosX = x - analoglCentFX;
							int TempPosY = y - analoglCentFY;


							sendx = (ANALOG_MAX_DATA*TempPosX)/((analoglCenterX-analoglStartX)-START_PADDINGLX);
							sendy = (ANALOG_MAX_DATA*TempPosY)/((analoglCenterY-analoglStartY)-START_PADDINGLY);

							if(sendx != analoglIndex[pointerId][0] || sendy != analoglIndex[pointerId][1]){
								Bundle bundle = new Bundle();
								final int[] sendvalue = {sendx, sendy};
								Log.d("X value = " + Integer.toString(sendx) + "Y value = " + Integer.toString(sendy));
								bundle.putIntArray(MESSAGE_KEY, sendvalue);
								Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
								msg.setData(bundle);
								mhandler.sendMessage(msg);
								analoglIndex[pointerId][0] = sendx;
								analoglIndex[pointerId][1] = sendy;
								analoglflag = true;
							}
						}
				}
			}else
			{
				// Reached outside all stick boxes. A pointer that holds a button is followed as it
				// slides.
				if( gameButtonIndex[pointerId] >= 0)
				{
					int bnum = getGamebuttonIndex(x, y);
					// Leaving to empty space gives GAMEBUTTON_OUT_RANGE, which also differs, so
					// the button is released.
					if(bnum != gameButtonIndex[pointerId])
					{
						// The old button is released first. The new one is then pressed through
						// the full Down path, including any mode-change or pause handling.
						handleOnScreenGamepadUp( x, y, pointerId, showGamepad );
						if(bnum >= 0)
						{
							handleOnScreenGamepadDown( x, y, pointerId, showGamepad );
						}
					}
				}
			}
		}
	}

}

private void handleOnScreenGamepadUp( int x, int y, int pointerId, boolean showGamepad )
{
	Log.d("handleOnScreenGamepadUp");
	// Every release refreshes the fade timer, even when the pointer held nothing.
	lastTouchMilliSeconds = System.currentTimeMillis();
	if (pointerId < MAX_POINTERS && showGamepad)
	{
		// A held stick is checked first, in the order L, R, R2. A release anywhere, even outside
		// the box, ends that stick with a {0, 0} message and frees the slot.
		if(analoglIndex[pointerId][0] != ANALOG_OUT_RANGE)
		{
			Log.d("handleOnScreenGamepadUp analoglflag");
			// Only the flag bits matter on release: RESOURCEID_ANALOGL re-enables every L image and
			// RESOURCEID_ANALOGR every R image.
			if(analogModeType == ANALOGMODE_NORMAL){
				switchAnalogImage(RESOURCEID_ANALOGL, RELEASE);
			}

			Bundle bundle2 = new Bundle();
			final int[] sendvalue={0, 0};
			bundle2.putIntArray(MESSAGE_KEY, sendvalue);
			Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
			msg2.setData(bundle2);
			mhandler.sendMessage(msg2);

			// The flag is shared by all pointers, so clearing it also stops clamping for any other
			// pointer still holding L.
			analoglflag = false;
			analoglIndex[pointerId][0] = ANALOG_OUT_RANGE;
			analoglIndex[pointerId][1] = ANALOG_OUT_RANGE;
		}

		else if(analogrIndex[pointerId][0] != ANALOG_OUT_RANGE)
		{
			Log.d("handleOnScreenGamepadUp analogrflag");
			if(analogModeType == ANALOGMODE_NORMAL){
				switchAnalogImage(RESOURCEID_ANALOGR, RELEASE);
			}

			Bundle bundle2 = new Bundle();
			final int[] sendvalue={0, 0};
			bundle2.putIntArray(MESSAGE_KEY, sendvalue);
			Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
			msg2.setData(bundle2);
			mhandler.sendMessage(msg2);

			analogrflag = false;
			analogrIndex[pointerId][0] = ANALOG_OUT_RANGE;
			analogrIndex[pointerId][1] = ANALOG_OUT_RANGE;
		}
		else if(analogr2Index[pointerId][0] != ANALOG_OUT_RANGE)
		{
			// An R2 release redraws with the R bit, and its zero offsets go out as
			// MESSAGE_TYPE_ANALOGR.
			Log.d("handleOnScreenGamepadUp analogrflag");
			if(analogModeType == ANALOGMODE_NORMAL){
				switchAnalogImage(RESOURCEID_ANALOGR, RELEASE);
			}

			Bundle bundle = new Bundle();
			final int[] sendvalue={0, 0};
			bundle.putIntArray(MESSAGE_KEY, sendvalue);
			Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
			msg.setData(bundle);
			mhandler.sendMessage(msg);

			analogr2flag = false;
			analogr2Index[pointerId][0] = ANALOG_OUT_RANGE;
			analogr2Index[pointerId][1] = ANALOG_OUT_RANGE;
		}
		else
		{
			// This pointer holds no stick, as after a ANALOGMODE_MOVE touch-down with no move. A
			// release inside a stick box sends zero for the first stick bit found and returns
			// before the D-pad and button checks.
			int value = getAnalogValue(x, y);
			if (value >= ANALOGL_CENTER)
			{
				Log.d("handleOnScreenGamepadUp ANALOGL_CENTER");

					int analogflag = (value & 0x0000FF00);

					if(analogModeType == ANALOGMODE_NORMAL)
					{
						switchAnalogImage(value, RELEASE);
					}
					if (ANALOGR_CENTER >= value)
					{
						return;
					}
					// The checks run in the order R, R2, L, and each branch returns, so only one
					// zero message is sent.
					if((analogflag & RESOURCEID_ANALOGR) != 0 )
					{
						Bundle bundle2 = new Bundle();
						final int[] sendvalue={0, 0};
						bundle2.putIntArray(MESSAGE_KEY, sendvalue);
						Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
						msg2.setData(bundle2);
						mhandler.sendMessage(msg2);

						analogrflag = false;
						analogrIndex[pointerId][0] = ANALOG_OUT_RANGE;
						analogrIndex[pointerId][1] = ANALOG_OUT_RANGE;
						return;
					}
					else if((analogflag & RESOURCEID_ANALOGR2) != 0 )
					{
						Bundle bundle = new Bundle();
						final int[] sendvalue={0, 0};
						bundle.putIntArray(MESSAGE_KEY, sendvalue);
						Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
						msg.setData(bundle);
						mhandler.sendMessage(msg);

						analogr2flag = false;
						analogr2Index[pointerId][0] = ANALOG_OUT_RANGE;
						analogr2Index[pointerId][1] = ANALOG_OUT_RANGE;
						return;
					}
					else if((analogflag & RESOURCEID_ANALOGL) != 0 )
					{
						Bundle bundle2 = new Bundle();
						final int[] sendvalue={0, 0};
						bundle2.putIntArray(MESSAGE_KEY, sendvalue);
						Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
						msg2.setData(bundle2);
						mhandler.sendMessage(msg2);

						analoglflag = false;
						analoglIndex[pointerId][0] = ANALOG_OUT_RANGE;
						analoglIndex[pointerId][1] = ANALOG_OUT_RANGE;
						return;
					}
			}
				// A D-pad release always sends {DPAD_CENTER, 0} and resets the slot to DPAD_OUT_RANGE.
				if (dpadIndex[pointerId] >= DPAD_CENTER)
			{
				// Reached only when the release point lies outside every stick box or the stick
				// branches above did not return.
				Log.d("handleOnScreenGamepadUp DPAD_CENTER");
				switchDpadImage(dpadIndex[pointerId], RELEASE);
				Bundle bundle = new Bundle();
				final int[] sendvalue={DPAD_CENTER, 0};
				bundle.putIntArray(MESSAGE_KEY, sendvalue);
				Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
				msg.setData(bundle);
				mhandler.sendMessage(msg);
				dpadIndex[pointerId] = DPAD_OUT_RANGE;
			}else if( gameButtonIndex[pointerId] >= 0)
			{
				Log.d("handleOnScreenGamepadUp gameButtonIndex");
				// Re-enables the button's view before deciding whether any message goes out.
				switchGamebuttonImage(gameButtonIndex[pointerId], RELEASE);
				Bundle bundle = new Bundle();
				// The code is read before any slot change, and the slot still holds the index of
				// the button pressed by this pointer.
				final int[] sendvalue={gameButtons[gameButtonIndex[pointerId]].getValue(), 0};

				// モード切替ボタンは離した時に何も送らない
				if(sendvalue[0] != Integer.MAX_VALUE)
				{
					// ダブルタップ用のボタンは2回目の離しで送信する
					if((sendvalue[0] & 0xffff0000) == 0x70010000)
					{
						// On the first release the button is drawn as pressed again and the slot
						// is kept, so the next press and release complete the tap.
						if(!Double_Flag)
						{
							switchGamebuttonImage(gameButtonIndex[pointerId], TAP);
							Double_Flag = true;
						}
						else
						{
							// The second release clears the latch and sends only the key-up; each
							// press already sent its own key-down.
							Double_Flag = false;
							bundle.putIntArray(MESSAGE_KEY, sendvalue);
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg.setData(bundle);
							mhandler.sendMessage(msg);
							gameButtonIndex[pointerId] = GAMEBUTTON_OUT_RANGE;

						}
					}
					else
					{
						// A normal button sends its key-up and frees the slot.
						bundle.putIntArray(MESSAGE_KEY, sendvalue);
						Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
						msg.setData(bundle);
						mhandler.sendMessage(msg);
						gameButtonIndex[pointerId] = GAMEBUTTON_OUT_RANGE;
					}
				}
			}
		}
	}
}


/**
 * Releases everything held by any of the 12 pointer slots. A slot holding R or R2 gets one ANALOGR
 * zero message. D-pad slots get a centre release, buttons get their key-ups (except the
 * mode-change button) and L slots get a zero. The shared stick flags are cleared as well.
 */
private void keyDownCanel()
{
	for (int w_cnt=0;w_cnt<analogrIndex.length;w_cnt++)
	{
		// R and R2 are checked together per slot, so a slot holding either one sends a single zero
		// message and both are reset.
		if(     analogrIndex[w_cnt][0] != ANALOG_OUT_RANGE ||
				analogrIndex[w_cnt][1] != ANALOG_OUT_RANGE ||
				analogr2Index[w_cnt][0] != ANALOG_OUT_RANGE ||
				analogr2Index[w_cnt][1] != ANALOG_OUT_RANGE)
		{
			Bundle bundle = new Bundle();
			final int[] sendvalue={0, 0};
			bundle.putIntArray(MESSAGE_KEY, sendvalue);
			Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
			msg2.setData(bundle);
			mhandler.sendMessage(msg2);

			analogrIndex[w_cnt][0] = ANALOG_OUT_RANGE;
			analogrIndex[w_cnt][1] = ANALOG_OUT_RANGE;
			analogr2Index[w_cnt][0] = ANALOG_OUT_RANGE;
			analogr2Index[w_cnt][1] = ANALOG_OUT_RANGE;

			analogrflag = false;
			analogr2flag = false;
		}
	}





	// The same release the D-pad gets in handleOnScreenGamepadUp, applied to every slot that is on
	// the pad.
	for (int w_cnt=0;w_cnt<dpadIndex.length;w_cnt++)
	{
		if (dpadIndex[w_cnt] >= DPAD_CENTER)
		{
			Log.d("handleOnScreenGamepadUp DPAD_CENTER");
			switchDpadImage(dpadIndex[w_cnt], RELEASE);
			Bundle bundle = new Bundle();
			final int[] sendvalue={DPAD_CENTER, 0};
			bundle.putIntArray(MESSAGE_KEY, sendvalue);
			Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
			msg.setData(bundle);
			mhandler.sendMessage(msg);
			dpadIndex[w_cnt] = DPAD_OUT_RANGE;
		}
	}

	for (int w_cnt=0;w_cnt<gameButtonIndex.length;w_cnt++)
	{
		if( gameButtonIndex[w_cnt] >= 0)
		{
			Log.d("handleOnScreenGamepadUp gameButtonIndex");
			switchGamebuttonImage(gameButtonIndex[w_cnt], RELEASE);
			Bundle bundle = new Bundle();
			// The index is read before the slot is cleared below.
			final int[] sendvalue={gameButtons[gameButtonIndex[w_cnt]].getValue(), 0};

			if(sendvalue[0] != Integer.MAX_VALUE)  {

				// A double-tap button is released as well, whether still held or latched, because
				// its slot is cleared below and nothing else would send its key-up.
				if ((sendvalue[0] & 0xffff0000) == 0x70010000) {
					Double_Flag = false;
				}
				bundle.putIntArray(MESSAGE_KEY, sendvalue);
				Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
				msg.setData(bundle);
				mhandler.sendMessage(msg);
			}

			// The slot is cleared for every held button, including the mode-change button, which
			// sends nothing on release.
			gameButtonIndex[w_cnt] = GAMEBUTTON_OUT_RANGE;
		}
	}

	// The L sticks are released last, after the D-pad and buttons.
	for (int w_cnt=0;w_cnt<analoglIndex.length;w_cnt++)
	{
		if(     analoglIndex[w_cnt][0] != ANALOG_OUT_RANGE ||
				analoglIndex[w_cnt][1] != ANALOG_OUT_RANGE)
		{
			Bundle bundle2 = new Bundle();
			final int[] sendvalue={0, 0};
			bundle2.putIntArray(MESSAGE_KEY, sendvalue);
			Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
			msg2.setData(bundle2);
			mhandler.sendMessage(msg2);

			analoglflag = false;
			analoglIndex[w_cnt][0] = ANALOG_OUT_RANGE;
			analoglIndex[w_cnt][1] = ANALOG_OUT_RANGE;
		}
	}
}

/**
 * One hit rectangle in screen coordinates plus the value sent in key messages. The rectangle stays
 * all zero until setButtonSize finds the view.
 */
private class GameButton
{
	private final int sendValue;
	private final int resourceId;
	private int btnXaxisTop;
	private int btnYaxisTop;
	private int btnXaxisBottom;
	private int btnYaxisBottom;

	private GameButton(int resourceId, int sendValue)
	{
		this.resourceId = resourceId;
		this.sendValue = sendValue;
	}

	/**
	 * When the view is missing, the bounds keep their previous values, which are zero on first
	 * use.
	 */
	private void setButtonSize()
	{
		ImageView buttonView = (ImageView)customLayout.findViewById(resourceId);
		if (buttonView != null)
		{
			int[] buttonlocation = new int[2];
			buttonView.getLocationOnScreen(buttonlocation);
			btnXaxisTop = buttonlocation[0];
			btnYaxisTop = buttonlocation[1];

			// Example: with yOffset 120, a button whose screen top is 100 gets top 0. Its bottom
			// is then its height, so the box moves to start at the top edge.
			if(btnYaxisTop <=yOffset)
				btnYaxisTop=0;
			btnXaxisBottom = btnXaxisTop + buttonView.getWidth();
			btnYaxisBottom = btnYaxisTop + buttonView.getHeight();
		}
	}

	/**
	 * Edges are inclusive. A button at x 500 with width 80 covers x 500 to 580, so a touch at 580
	 * also hits a neighbour that starts there; table order settles it.
	 */
	private boolean inArea(int x, int y)
	{
		return (x >= btnXaxisTop && x <= btnXaxisBottom && y >= btnYaxisTop && y <= btnYaxisBottom );
	}

	private int getResourceId()
	{
		return resourceId;
	}

	private int getValue()
	{
		return sendValue;
	}
}

}
