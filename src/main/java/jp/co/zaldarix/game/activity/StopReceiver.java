/*
 * Broadcast receiver that logs and then calls the activity's onPause directly for each broadcast,
 * running pause work without the framework pausing the activity.
 */
package jp.co.zaldarix.game.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ralrerio.log.Logger;

class StopReceiver extends BroadcastReceiver {
   final StreamingModeActivity activity;

	StopReceiver(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		Logger.log("StopSessionBroadcastReceiver#onReceive(Streaming)");
		this.activity.onPause();
	}
}
