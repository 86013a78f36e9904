/*
 * Starts a streaming session from the pairing screen. Start checks the network and runs
 * GameStartTask, whose background step starts GCClientAPI and then polls static flags until
 * setclient, errordisp or errorSession sets them, or about 30 seconds pass.
 * SessionStartTaskCallback then launches StreamingModeActivity with the first returned session and
 * saves its host, port and token with a timestamp in SharedPreferences. If the start fails but a
 * saved session is under 18 hours old, it relaunches with the saved values; otherwise it shows an
 * error dialog. The constructor must run before Start, since it fills the static fields that the
 * task and the launch read.
 */
package jp.ralrerio.pairing;

import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.ff13.R;
import jp.ralrerio.log.Logger;

public class GameStartApp {
	// セッション開始
	static private final String	PRE 				= "PREACCESS";
	static private final String	PRE_IP 				= "IPADDR";
	static private final String PRE_PORT			= "PORTNUM";
	static private final String PRE_SEC				= "SECTOKEN";
	static private final String PRE_TIME			= "ACCESSTIME";
	static private SharedPreferences mShardPre 		= null;
	/**
	 * Reuse window for a saved session: 18 h × 60 × 60 × 1000 = 64,800,000 ms.
	 */
	static private final long STARTCHECK			= 18 * 60 * 60 * 1000;
	
	/**
	 * Number of 100 ms polls in doInBackground, so a reply is awaited for about 300 × 100 ms = 30
	 * s.
	 */
	private static final int TIMEOUT_API = 300;

	GCClientAPI mGCClient = new GCClientAPI(GameStartApp.this);

	pairingActivity mParent;

	SessionInfo mSessionInfo;
	/**
	 * These fields are static, so each new GameStartApp overwrites the values that every instance
	 * and its tasks see.
	 */
	static private String mApiUrl;
	static private String mUserId;
	static private boolean mPurchase;
	static private int mPlayTime;
	static private boolean mSuccess;
	static private boolean mgetRet;
	/**
	 * コンストラクタ
	 */
	public GameStartApp(pairingActivity parent, SharedPreferences pre, String apiurl, String user, Boolean purchase, int playtime) {
		mParent = parent;
		mSessionInfo = null;
		mApiUrl = apiurl;
		mUserId = user;
		mPurchase = purchase;
		mPlayTime = playtime;
		mShardPre = pre;
	}

	/**
	 * Without a network the task never runs; the progress dialog is closed and the offline message
	 * is shown instead.
	 */
	public void Start() {
		if (mParent.isNetwork()) {
			new GameStartTask(new SessionStartTaskCallback(), 0, null).execute();
		} else {
			mParent.dismissProgressDialog();
			errordisp(R.string.error_message_offline);
		}
	}

	private void succeedSessionStart(SessionInfo sessionInfo) {
		// Only the first session in the returned list is used.
		Session session = sessionInfo.getSessions().get(0);
		Logger.log("succeedSessionStart");
		Intent intent = new Intent();
		intent.setClass(mParent, StreamingModeActivity.class);
		long currentTimeMills = System.currentTimeMillis();
		intent.putExtra("hostname", session.getIp());
		intent.putExtra("port", session.getPort());
		intent.putExtra("securitytoken", session.getSecurityToken());
		intent.putExtra("starttime", currentTimeMills);
        // Each '=' in the user id is replaced by the literal text "@061" before it is passed on.
        intent.putExtra("userinfo", mUserId.replaceAll("=" , "@061"));
        intent.putExtra("purchase", mPurchase);
        intent.putExtra("playtime", mPlayTime);
        Logger.log("purchase " + mPurchase + " playtime " + mPlayTime);
        // Saving here with the current time is what later lets failedSessionStart reuse this host,
        // port and token within STARTCHECK.
        setStartSession(session.getIp(), session.getPort(), session.getSecurityToken());
        Logger.log("start client  " + session.getIp() + ":" + session.getPort());
		// FLAG_ACTIVITY_CLEAR_TOP together with finish() leaves the streaming screen in place of
		// this pairing activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mParent.startActivity(intent);
		mParent.finish();
	}

	/**
	 * setclient, errordisp and errorSession each set mgetRet, which ends the polling loop in
	 * GameStartTask. Only setclient sets mSuccess, and mSuccess decides the task result.
	 */
	public void setclient(SessionInfo sessioninfo) {
		mSessionInfo = sessioninfo;
		mSuccess = true;
		mgetRet = true;
	}

	public void errordisp(int messageId) {
		mSuccess = false;
		mgetRet = true;
		mParent.showOkDialog(messageId);
	}

	public void errorSession() {
		mSuccess = false;
		mgetRet = true;
	}
	
	/**
	 * Fallback: a saved session younger than STARTCHECK is launched directly, so a failed start
	 * can still reconnect to the last host.
	 */
	private void failedSessionStart() {
        if(isStartSession()) {
            predata_StartSession();
        } else {
        	errordisp(R.string.error_message_connect_fail);
	        // The progress dialog is dismissed from a worker thread, and the second error message
	        // is then posted back to the UI thread.
	        Thread thread = new Thread(new Runnable() {
		        @Override
		        public void run() {
	    	        mParent.dismissProgressDialog();
	    	        mParent.runOnUiThread(new Runnable() {
	    		        @Override
	    		        public void run() {
	    			        errordisp(R.string.error_message_get_session);
	    		        }
	    	        });
		        }
	        });
	        thread.start();
        }
	}
	
	public void program_wait(long time) {
		long start = System.currentTimeMillis();
		long wait_time = System.currentTimeMillis() - start | 0;
		while (wait_time < time) {
			wait_time = System.currentTimeMillis() - start | 0;
		}
	}
	
    private void setStartSession (String ip, int port, String sectoken) {
        SharedPreferences.Editor edit = mShardPre.edit();
        edit.putString(PRE_IP, ip);
        edit.putInt(PRE_PORT, port);
        edit.putString(PRE_SEC, sectoken);
        edit.putLong(PRE_TIME, System.currentTimeMillis());
        edit.apply();
    }

    private boolean isStartSession() {
        // With no saved time, the default 0 makes the difference equal to the current epoch time,
        // far above STARTCHECK, so the result is false. Example: a session saved 10 h ago gives
        // 36,000,000 < 64,800,000, so the result is true.
        long startTime = mShardPre.getLong(PRE_TIME, 0);
        long nowTime = System.currentTimeMillis();
        if((nowTime - startTime) < STARTCHECK) {
            return true;
        }
        return false;
    }

    /**
     * Builds the same extras as succeedSessionStart but from the stored values. PRE_TIME is not
     * refreshed, so the window still counts from the last successful start.
     */
    private void predata_StartSession() {
        String startip = mShardPre.getString(PRE_IP, "");
        int startport = mShardPre.getInt(PRE_PORT, 0);
        String startsec = mShardPre.getString(PRE_SEC, "");
        Intent intent = new Intent();
        intent.setClass(mParent, StreamingModeActivity.class);
        long currentTimeMills = System.currentTimeMillis();
        intent.putExtra("hostname", startip);
        intent.putExtra("port", startport);
        intent.putExtra("securitytoken", startsec);
        intent.putExtra("starttime", currentTimeMills);
        intent.putExtra("userinfo", mUserId.replaceAll("=" , "@061"));
        intent.putExtra("purchase", mPurchase);
        intent.putExtra("playtime", mPlayTime);
        Logger.log("purchase " + mPurchase + " playtime " + mPlayTime);
        Logger.log("predate start client  " + startip + ":" + startport);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mParent.startActivity(intent);
        mParent.finish();
    }

    public class SessionStartTaskCallback implements HTAsyncTask.AsyncTaskCallback {
        @Override
        public void onTaskEnd(boolean isSuccesed, int tag, Object object) {
            if (isSuccesed) {
                succeedSessionStart(mSessionInfo);
            } else {
            	failedSessionStart();
            }
        }
    }

    public class GameStartTask extends HTAsyncTask<String, Integer, Boolean> {
    	public GameStartTask(AsyncTaskCallback callback, int tag, Object object) {
    		super(callback, tag);
    	}

		@Override
		protected Boolean doInBackground(String... params) {
			// The flags are cleared before the client starts, so a reply left over from an earlier
			// run cannot end this wait.
			mgetRet = false;
			mSuccess = false;
			// If setStartData rejects the URL, the client is never started and the task fails at
			// once.
			if (!mGCClient.setStartData(mApiUrl)) {
				return false;
			}
			mGCClient.start();
			// The loop stops as soon as any reply sets mgetRet. After 300 polls it ends anyway,
			// and mSuccess, false unless setclient ran, gives the result.
			for(int waitCount=0; waitCount<TIMEOUT_API; waitCount++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException r) {
					;
				}
				if(mgetRet) {
					break;
				}
			}

			if(mSuccess) {
				return true;
			}
			else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean result is passed both as the success flag and as the object.
			callback.onTaskEnd(result, tag, result);
		}
    }

}
