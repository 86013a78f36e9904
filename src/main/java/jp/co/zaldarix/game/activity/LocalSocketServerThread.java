/*
 * Server thread that opens a local socket under the given name, accepts one client and reads up to
 * 2048 bytes at a time, dispatching on the first byte. Data packets go to the UI thread through
 * onReceiveBuffer. Another command calls onNetworkConnected. A config command extracts the game
 * name, posts message 10 to touchHandler and stops the render timer. Reading ends at end of stream
 * or after requestStop, and an IOException shows or queues a login error dialog. In both cases the
 * thread then posts onLocalSocketStop to the UI thread.
 */
package jp.co.zaldarix.game.activity;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import jp.co.zaldarix.game.strings.DialogStrings;
import jp.ralrerio.log.Logger;

class LocalSocketServerThread extends Thread {
   public LocalServerSocket serverSocket;
   private String socketName;
   private boolean running;
   final StreamingModeActivity activity;

   public LocalSocketServerThread(StreamingModeActivity activity, String socketName) {
      this.activity = activity;
      this.serverSocket = null;
      this.socketName = socketName;
   }

   /**
    * Clears the running flag, which the read loop checks only after a read returns, then sleeps
    * 500 ms on the calling thread to give the loop time to exit.
    */
   public void requestStop() {
      Logger.log("stopLocalSocket ogawa");
      this.running = false;

      try {
         sleep(500L);
      } catch (InterruptedException e) {
         Logger.logError(e);
      }

   }

   public void run() {
      this.running = true;

      try {
         Logger.logTagged("streaming", "LocalSocketName : " + this.socketName);
         // A failure to bind throws IOException, which leads to the error-dialog path below.
         this.serverSocket = new LocalServerSocket(this.socketName);
         Logger.logTagged("streaming", "localSocket_server.accept in...");
         // The ready flag is raised only after the socket is bound and just before blocking in
         // accept, so a client waiting on it can connect.
         StreamingModeActivity.localSocketReady = true;
         // Only one client is accepted; the loop below serves just that connection.
         LocalSocket socket = this.serverSocket.accept();
         Logger.logTagged("streaming", "localSocket_server.accept out...");
         if(socket != null) {
            InputStream input = socket.getInputStream();
            byte[] buffer = new byte[2048];
            Logger.logTagged("streaming", "Running LocalSocket thread");

            while(true) {
               // read blocks until data arrives and returns the byte count, or -1 at end of
               // stream.
               int length = input.read(buffer);
               // End of stream: stop instead of replaying the last packet
               if(length == -1) {
                  buffer[0] = -1;
               }
               // The whole 2048-byte buffer is decoded, not just the bytes from this read.
               String text = new String(buffer, "UTF-8");
               // The first byte selects the command
               switch(buffer[0]) {
               case 97:
                  // The UI thread gets its own copy, because the next read refills this array.
                  this.activity.runOnUiThread(new LocalSocketDataRunnable(this, buffer.clone(), length));
                  break;
               case 99:
                  this.activity.onNetworkConnected();
                  break;
               case 114:
                  if(StreamingModeActivity.currentGameName == null) {
                     // Worked example: with "PUTCONFIG:" at index 1, the closing colon is searched
                     // from index 11, so "PUTCONFIG:abc:" yields currentGameName "abc". A name is
                     // taken only while currentGameName is null, so later config packets keep the
                     // first name.
                     int prefixIndex = text.indexOf("PUTCONFIG:");
                     int endIndex = -1;
                     if(prefixIndex != -1) {
                        endIndex = text.indexOf(":", "PUTCONFIG:".length() + prefixIndex);
                     }

                     if(endIndex != -1 && prefixIndex != -1) {
                        StreamingModeActivity.currentGameName = text.substring(prefixIndex + "PUTCONFIG:".length(), endIndex);
                        Bundle data = new Bundle();
                        // Message 10 reads no values, yet the bundle still carries a two-element
                        // array under the usual key.
                        data.putIntArray("sendValue", new int[2]);
                        Message configMessage = StreamingModeActivity.touchHandler.obtainMessage(10);
                        configMessage.setData(data);
                        StreamingModeActivity.touchHandler.sendMessage(configMessage);
                     }
                  }

                  // The render timer is stopped for every config packet, whether or not a name was
                  // taken.
                  this.activity.stopRenderTimer();
                  break;
               default:
                  Logger.log("StopSessionBroadcastReceiver  len:" + length);
               }

               try {
                  // Each packet is followed by a 10 ms pause; an interrupt here is only logged.
                  sleep(10L);
               } catch (InterruptedException e) {
                  Logger.logError(e);
               }

               // End of stream or a stop request closes the input stream and the server socket,
               // then clears serverSocket before leaving the loop.
               if(buffer[0] == -1 || !this.running) {
                  input.close();
                  this.serverSocket.close();
                  Logger.log("localSocket_server.close");

                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  this.serverSocket = null;
                  break;
               }
            }
         }
      } catch (IOException e) {
         // Errors from bind, accept, read or close all end here. The dialog is shown at once only
         // if the activity is in the foreground; otherwise pendingAlert = 1 marks it for later.
         Logger.logError(e);
         String errorText = DialogStrings.getNormalErrorText();
         String errorHeader = DialogStrings.getLoginErrorHeader();
         this.activity.setDialogText(errorHeader, errorText);
         if(StreamingModeActivity.foreground) {
            this.activity.showSessionDialog();
         } else {
            StreamingModeActivity.pendingAlert = 1;
         }
      }

      // Reached after both a normal exit and an IOException, so onLocalSocketStop runs on the UI
      // thread in either case.
      this.activity.runOnUiThread(new LocalSocketCallbackRunnable(this));
   }
}
