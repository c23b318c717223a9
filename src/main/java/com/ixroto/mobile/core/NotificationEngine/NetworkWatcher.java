/*
 * Broadcast receiver that, between registerNetworkWatcher and unregisterNetworkWatcher, hears
 * connectivity changes and asks the NotificationEngine singleton to connect when a network is
 * available and the engine has no open channel. The registered flag, read and set inside
 * synchronized methods, makes repeated register or unregister calls do nothing.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.NetworkUtility;

/**
 * Watches connectivity while registered: when the network comes back, the notification channel
 * is opened again.
 */
public class NetworkWatcher extends BroadcastReceiver {

	private static final String TAG = "NetworkWatcher";

	private Context context;
	private boolean registered;

	public NetworkWatcher(Context context) {
		this.context = context;
	}

	public synchronized void registerNetworkWatcher() {
		if (!registered) {
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public synchronized void unregisterNetworkWatcher() {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast delivered on registering tells nothing new.
		if (isInitialStickyBroadcast()) {
			return;
		}
		NotificationEngine engine = NotificationEngine.getInstance();
		// Every connectivity broadcast is checked, including losses. Nothing happens unless a
		// network is available now and the engine is not connected, so broadcasts that arrive
		// while connected are ignored.
		if (NetworkUtility.getInstance().isNetworkAvailable() && !engine.isConnected()) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "Network is back, reconnecting notification channel");
			engine.connect();
		}
	}
}
