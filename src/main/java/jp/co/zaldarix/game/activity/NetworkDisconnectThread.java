/*
 * Thread that, when GCGamePad.create returns 0, starts a DisconnectWatcherTask thread handed this
 * thread, then blocks in GCGamePad.receive and sets finished once it returns. Whether or not
 * create returned 0, it ends by posting onNativeThreadStop to the UI thread.
 */
package jp.co.zaldarix.game.activity;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.ralrerio.log.Logger;

public class NetworkDisconnectThread extends Thread {
   final StreamingModeActivity activity;
   /**
    * Stays false while receive is running and becomes true only after receive returns without an
    * exception.
    */
   boolean finished = false;

   public NetworkDisconnectThread(StreamingModeActivity activity) {
      this.activity = activity;
      this.setName("StreamingModeNativeThread");
   }

   public void run() {
      if(GCGamePad.create() == 0) {
         try {
            // Reset before the watcher starts, so the watcher sees false for the whole time
            // receive runs.
            this.finished = false;
            (new Thread(new DisconnectWatcherTask(this))).start();
            // Blocks until the native session ends
            GCGamePad.receive();
            Logger.logTagged("streaming", "Ogawa Disconnect from network");
            this.finished = true;
         } catch (Exception e) {
            Logger.logError(e);
         }
      }

      this.activity.runOnUiThread(new NetworkCallbackRunnable(this));
   }
}
