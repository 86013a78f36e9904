package jp.co.zaldarix.game.activity;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.ralrerio.log.Logger;
import jp.ralrerio.util.ConnectionChecker;

/**
 * Watches the network while the native session runs: once a second until the session has
 * finished; when the device goes offline it stops the native client, which ends the receive.
 */
class DisconnectWatcherTask implements Runnable {
   final NetworkDisconnectThread thread;

   DisconnectWatcherTask(NetworkDisconnectThread thread) {
      this.thread = thread;
   }

   public void run() {
      while(!this.thread.finished) {
         if(ConnectionChecker.isOffline()) {
            Logger.logTagged("streaming", "network lost");
            GCGamePad.stop();
            return;
         }
         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            return;
         }
      }
   }
}
