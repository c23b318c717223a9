/*
 * Reports whether the device has a connected active network and notifies observers with a Boolean
 * only when that state flips. start reads the current state and registers for connectivity
 * broadcasts, and each broadcast re-checks the state in update.
 */
package com.teltelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;

/**
 * Tells its observers when the network comes or goes (the argument is Boolean: connected).
 */
public final class NetworkMonitor extends Observable {

	/**
	 * Last state seen; false until start.
	 */
	private boolean connected;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update(context);
		}
	};

	public void start(Context context) {
		// Read before registering, so the first broadcast is compared against the real state.
		connected = isConnected(context);
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stop(Context context) {
		context.unregisterReceiver(receiver);
	}

	public boolean isConnected() {
		return connected;
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	private void update(Context context) {
		boolean now = isConnected(context);
		// Broadcasts that don't change the state notify no one.
		if (now != connected) {
			connected = now;
			// Without setChanged, Observable's notifyObservers does nothing.
			setChanged();
			notifyObservers(Boolean.valueOf(now));
		}
	}
}
