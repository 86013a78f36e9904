/*
 * Background thread that polls once a second. For each device in the input handler's devices map
 * that Android no longer lists as attached, it reports the device's player index to GCGamePad as
 * unplugged and removes the device. It stops once the map is empty. If interrupted, it reports
 * every remaining device as unplugged and clears the map.
 */
package jp.co.zaldarix.game.activity;

import android.os.Process;
import android.view.InputDevice;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

class GamepadMonitorThread extends Thread {
   final GamePadInputHandler inputHandler;

	GamepadMonitorThread(GamePadInputHandler inputHandler) {
		this.inputHandler = inputHandler;
	}

	public void run() {
		Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_BACKGROUND);

		// Once a second, report registered devices that are no longer attached
		int size = this.inputHandler.devices.size();
		// If the map is already empty when the thread starts, the loop never runs and the thread
		// ends at once.
		while(size > 0) {
			for(int index = 0; index < this.inputHandler.devices.size(); ++index) {
				int deviceId = this.inputHandler.devices.keyAt(index);
				// The attached ids are fetched again for each registered device and scanned
				// linearly; reaching the end without a match means detached.
				int[] attachedIds = InputDevice.getDeviceIds();
				int idIndex = 0;

				boolean attached;
				while(true) {
					if(idIndex >= attachedIds.length) {
						attached = false;
						break;
					}

					if(attachedIds[idIndex] == deviceId) {
						attached = true;
						break;
					}

					++idIndex;
				}

				if(!attached) {
					GCGamePad.sendDeviceUnplugged(((GamePadDevice)this.inputHandler.devices.get(deviceId)).getPlayerIndex());
					this.inputHandler.devices.delete(deviceId);
					// size is refreshed after each removal so the outer loop ends once the last
					// device is gone.
					size = this.inputHandler.devices.size();
				}
			}

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				for(int i = 0; i < size; ++i) {
					int key = this.inputHandler.devices.keyAt(i);
					GCGamePad.sendDeviceUnplugged(((GamePadDevice)this.inputHandler.devices.get(key)).getPlayerIndex());
				}

				this.inputHandler.devices.clear();
				return;
			}
		}

	}
}
