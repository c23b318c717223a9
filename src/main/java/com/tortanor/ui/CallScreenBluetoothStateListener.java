/*
 * Logs each Bluetooth state change and, unless the call screen is destroyed, posts a
 * CallScreenBluetoothButtonRunnable to the UI thread to decide whether to press the Bluetooth
 * button.
 */
package com.tortanor.ui;

import com.teltelin.call.BluetoothState;
import com.teltelin.call.BluetoothStateListener;
import com.teltelin.logging.Logger;

final class CallScreenBluetoothStateListener implements BluetoothStateListener {
	final CallScreenActivity activity;
	
	CallScreenBluetoothStateListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onStateChanged(BluetoothState state)
	{
			Logger.instance.info("CallScreenActivity.onBluetoothStateChange state=" + state.name());
			// Checked before posting, so nothing is queued for a destroyed screen; the runnable
			// does not recheck this flag.
			if ((activity.mDestroyed)) {
				return;
			}
			activity.runOnUiThread(new CallScreenBluetoothButtonRunnable(this, state));
	}
}
