/*
 * Runnable that hands one received packet and its byte count to the activity's onReceiveBuffer;
 * LocalSocketServerThread posts it to the UI thread with a copied buffer.
 */
package jp.co.zaldarix.game.activity;

class LocalSocketDataRunnable implements Runnable {
   final LocalSocketServerThread thread;
   private final byte[] data;
   private final int length;

   LocalSocketDataRunnable(LocalSocketServerThread thread, byte[] data, int length) {
      this.thread = thread;
      this.data = data;
      this.length = length;
   }

   public void run() {
      this.thread.activity.onReceiveBuffer(this.data, this.length);
   }
}
