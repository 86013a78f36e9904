/*
 * Timer task that ends the streaming screen: if a session is active it appends "timeout" to an
 * app-private file, then it calls stopGame followed by finish.
 */
package jp.co.zaldarix.game.activity;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

class ExitTimeoutTask extends TimerTask {
   final StreamingModeActivity activity;

   ExitTimeoutTask(StreamingModeActivity activity) {
      this.activity = activity;
   }

   public void run() {
      if(StreamingModeActivity.sessionActive) {
         // MODE_APPEND: repeated timeouts accumulate in the file.
         try (FileOutputStream output = this.activity.openFileOutput("squareenix_ff13", Context.MODE_APPEND)) {
            output.write("timeout".getBytes());
         } catch (FileNotFoundException e) {
            ;
         } catch (IOException e) {
            ;
         }
      }

      // Shutdown follows the write attempt in every case, including when no session is active.
      this.activity.stopGame();
      this.activity.finish();
   }
}
