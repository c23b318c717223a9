/*
 * Runs on the call handler after a Bluetooth state change and restarts the media engine's
 * recorder, but only when an engine exists and the device id is 1.
 */
package com.teltelin.call;

import com.teltelin.DeviceDetector;
import com.teltelin.logging.Logger;

final class AudioCallRecorderRestartRunnable
  implements Runnable
{
  final AudioCallBluetoothStateListener listener;

  AudioCallRecorderRestartRunnable(AudioCallBluetoothStateListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    if ((this.listener.call.mediaEngine != null) && (DeviceDetector.getDeviceId() == 1))
    {
      Logger.debug("CallManager: restarting the audioRecorder for bluetooth to " + BluetoothState.CONNECTED);
      this.listener.call.mediaEngine.restartRecorder();
    }
  }
}
