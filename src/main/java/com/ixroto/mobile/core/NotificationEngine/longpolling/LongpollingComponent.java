package com.ixroto.mobile.core.NotificationEngine.longpolling;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;

public class LongpollingComponent implements NotificationComponentInterface {

	/**
	 * Static, so it is shared by every instance, and each new instance resets it to false.
	 */
	private static boolean startPolling;
	private static final String TAG = "NotificationManager.LongpollingComponent";
	private NotificationEngine engine;
	private Thread thread;
	
	public LongpollingComponent(NotificationEngine notificationEngine) {
		
		startPolling = false;
		engine = notificationEngine;
	}


	@Override
	public void connect() {
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"connect() :: Socket is trying to connect to "
						+ Config.getNotificationUrl());

		startPolling = true;
		// A Thread can be started only once, so a second connect on the same instance throws
		// IllegalThreadStateException.
		thread.start();
	}


	@Override
	public void disconnect() {
		// Only clears the flag; nothing here stops the thread.
		startPolling = false;
		LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Method call");
		
	}


	@Override
	public boolean isConnected() {

		// Reports the flag alone, not the state of any transport.
		return startPolling;
	}


	@Override
	public void onConnected() {
		engine.onConnected();
		
	}


	@Override
	public void onDisconnected() {
		engine.onDisconnected();
		
	}


	@Override
	public void onErrorReceived(MobileException exception) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "onErrorReceived()", exception);
	}


	@Override
	public void onMessageReceived(String response) {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"onMessageReceived() :: Method call");

			engine.onMessageReceived(response);
		
	}

}
