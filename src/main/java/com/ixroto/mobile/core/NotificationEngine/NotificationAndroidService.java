package com.ixroto.mobile.core.NotificationEngine;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Android service that hosts the notification engine. The SDK binds it (SdkManager) and talks to
 * it through its binder: broadcast messages go to the topic of their event type, and
 * connectToSpidr opens the notification channel.
 */
public class NotificationAndroidService extends Service {

	private static final String TAG = "NotificationAndroidService";

	private final IBinder binder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Service on Bind...");
		return binder;
	}

	@Override
	public void onDestroy() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Service destroyed");
		NotificationEngine.getInstance().disconnect();
	}

	public class ServiceBinder extends Binder {

		private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

		/**
		 * Delivers a {"notificationMessage":{...}} message to its topic later, on the SDK's worker
		 * thread.
		 */
		public void sendBroadCastMessage(final String message) {
			threadDispatcher.dispatchTask(new Runnable() {
				@Override
				public void run() {
					NotificationEngine.getInstance().onMessageReceived(message);
				}
			});
		}

		public void connectToSpidr() {
			NotificationEngine.getInstance().connect();
		}
	}
}
