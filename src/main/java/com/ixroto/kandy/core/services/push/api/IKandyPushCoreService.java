package com.ixroto.kandy.core.services.push.api;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;
import com.ixroto.kandy.core.common.IKandyEventHandler;

/**
 * Push service.
 *
 */
public interface IKandyPushCoreService extends IKandyRestAPI {

	/**
	 * enablePushNotification(kandyDeviceToken,listener) - enables push notifications for the given device token.
	 */
	public abstract void enablePushNotification(String kandyDeviceToken, KandyResponseListener listener);

	/**
	 * disablePushNotification(listener) - This API notify server that device disabled push now.
	 *
	 * @param listener - This is a callback.  If the request is processed successfully
	 *             onRequestSucceeded() will be called, otherwise onRequestFailed().
	 */
	public abstract void disablePushNotification(KandyResponseListener listener);

	/**
	 * Handles an incoming push Intent with its Context. The outcome is reported through listner.
	 */
	public abstract void handlePushNotification(Context context, Intent intent, KandyResponseListener listner);

	/**
	 * The handler is stored and returned as given, and can be null if it was never set.
	 */
	IKandyEventHandler getEventHandler();
	void setEventHandler(IKandyEventHandler handler);
	/**
	 * Sends the device token to the server. The result is reported through listener.
	 */
	void sendPushCredentials(String kandyDeviceToken, KandyResponseListener listener);
}
