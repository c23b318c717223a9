package com.ixroto.mobile.api.services.event;

/**
 * 
 * This interface represents the Event service which is responsible to notify
 * the Kandy SDK with any event
 */
public interface EventServiceInterface {

	/**
	 * Method to receivePushNotification, Used to get the data from push
	 * notification. This method should be called by the end user to notify the
	 * SDK with the received push notification.
	 * 
	 * @param pushData
	 *            the data received in the push notification.
	 */
	public void receivePushNotification(String pushData);
}
