package jp.co.zaldarix.game.activity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

/**
 * When it fires, it appends "timeout" to the private file only if a session is active, then always
 * stops the session and finishes the activity.
 */
class StreamingTimeoutTask extends TimerTask {
   final StreamingModeActivity activity;

	StreamingTimeoutTask(StreamingModeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if(StreamingModeActivity.sessionActive) {
			// 32768 is Context.MODE_APPEND, so each timeout adds to the file rather than
			// replacing it.
			try (FileOutputStream output = this.activity.openFileOutput("squareenix_ff13", 32768)) {
				output.write("timeout".getBytes());
			} catch (FileNotFoundException e) {
				// Write failures are ignored so the shutdown below still runs.
				;
			} catch (IOException e) {
				;
			}
		}

		this.activity.stopSession2();
		this.activity.finish();
	}
}
