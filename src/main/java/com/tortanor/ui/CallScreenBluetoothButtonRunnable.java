/*
 * UI-thread task that calls the activity's onBluetoothButtonPressed only when the new state is
 * CONNECTED while the active call has Bluetooth on but Bluetooth audio not yet active.
 */
package com.tortanor.ui;

import com.teltelin.call.BluetoothState;

final class CallScreenBluetoothButtonRunnable implements Runnable {
	final CallScreenBluetoothStateListener outer;
	final BluetoothState state;
	
	CallScreenBluetoothButtonRunnable(CallScreenBluetoothStateListener outer, BluetoothState state) {
		this.outer = outer;
		this.state = state;
	}
	
	@Override
	public final void run()
	{
		if (outer.activity.mActiveAudioCall.isBluetoothOn() && !outer.activity.mActiveAudioCall.isBluetoothAudioActive()) {
			if (state == BluetoothState.CONNECTED) {
				outer.activity.onBluetoothButtonPressed();
			}
		}
	}
}
