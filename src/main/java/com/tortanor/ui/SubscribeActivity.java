package com.tortanor.ui;

import android.app.Activity;

import com.teltelin.ServiceManager;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

/**
 * Subscription to the call-out service (calls to phone numbers) for a user who has none.
 */
public final class SubscribeActivity {

	private SubscribeActivity() {
	}

	/**
	 * True when the call-out service is subscribed, or a subscription with the user's own
	 * credentials was sent (autoSubscribe); false when the service is unknown to the server.
	 */
	public static boolean tryAutoSubscribeTeltelinOut(Activity activity, boolean autoSubscribe) {
		TeltelinApplication app = TeltelinApplication.getInstance();
		ServiceManager services = app.getGroupManager();
		if (services == null || services.getService(TServiceId.EfringOut) == null) {
			Logger.info("SubscribeActivity:tryAutoSubscribeTeltelinOut no call-out service");
			return false;
		}
		if (services.isServiceEnabled(TServiceId.EfringOut)) {
			return true;
		}
		if (!autoSubscribe) {
			return false;
		}
		services.subscribeToService(TServiceId.EfringOut, app.getUsername(), app.getPassword());
		return true;
	}
}
