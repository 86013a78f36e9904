/*
 * Timer task that logs a check and, while StreamingModeActivity.sessionActive is set, appends the
 * text "timeout" to an app-private file before stopping the game and finishing the activity.
 */
package jp.co.zaldarix.game.activity;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

import jp.ralrerio.log.Logger;

class ConnectionCheckTask extends TimerTask {
   final StreamingModeActivity activity;

	ConnectionCheckTask(StreamingModeActivity activity) {
		this.activity = activity;
	}

   public void run() {
      Logger.logTagged("streaming", "check condition");
	  if(StreamingModeActivity.sessionActive) 
	  {
	    Logger.logTagged("streaming", "Server already connected");
		
	    if (StreamingModeActivity.sessionActive) 
		{
            // Write errors are ignored so shutdown is never skipped.
            try (FileOutputStream output = this.activity.openFileOutput("squareenix_ff13", Context.MODE_APPEND)) {
                output.write("timeout".getBytes());
            } catch (FileNotFoundException e) {
                ;
            } catch (IOException e) {
                ;
            }
         }
      }
	// stopGame and finish run whether or not a session was active, so every run of this task
	// closes the streaming screen.
	this.activity.stopGame();
    this.activity.finish();
   }
}
