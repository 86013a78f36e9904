/*
 * Timer task that, when a session is active, appends "timeout" to an app-private file and then,
 * active or not, stops the game and finishes the activity.
 */
package jp.co.zaldarix.game.activity;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

class StreamingTimeoutTask extends TimerTask {
   final StreamingModeActivity activity;

	StreamingTimeoutTask(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if(StreamingModeActivity.sessionActive) {
			// MODE_APPEND: each timeout adds to the file rather than replacing it.
			try (FileOutputStream output = this.activity.openFileOutput("squareenix_ff13", Context.MODE_APPEND)) {
				output.write("timeout".getBytes());
			} catch (FileNotFoundException e) {
				;
			} catch (IOException e) {
				;
			}
		}

		// The write is skipped when no session is active, but stopGame and finish still run, in
		// that order.
		this.activity.stopGame();
		this.activity.finish();
	}
}
