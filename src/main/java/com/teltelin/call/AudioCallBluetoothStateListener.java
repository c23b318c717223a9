/*
 * Passes Bluetooth state changes into AudioCall. CONNECTED marks Bluetooth as connected and on and
 * routes audio to it, and any other state only clears bluetoothOn. It then posts a recorder
 * restart to the call handler, taking one from the call manager if the call has none, and forwards
 * the state to the call's listener.
 */
package com.teltelin.call;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

final class AudioCallBluetoothStateListener
  implements BluetoothStateListener
{
  final AudioCall call;

  AudioCallBluetoothStateListener(AudioCall call)
  {
    this.call = call;
  }

  @Override
  public final void onStateChanged(BluetoothState connectionStatus)
  {
    if (connectionStatus == BluetoothState.CONNECTED)
    {
      Logger.info("AudioCall:initializeBluetooth connected");
      this.call.bluetoothConnected = true;
      this.call.bluetoothOn = true;
      this.call.audioRoute = AudioRoute.BLUETOOTH;
    }
    else
      this.call.bluetoothOn = false;
    if (this.call.callHandler == null)
      this.call.callHandler = TeltelinApplication.getInstance().getCallLogManager().getCallHandler();
    if (this.call.callHandler != null)
      this.call.callHandler.post(new AudioCallRecorderRestartRunnable(this));
    if (this.call.bluetoothListener != null)
      this.call.bluetoothListener.onStateChanged(connectionStatus);
  }
}
