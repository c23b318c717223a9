package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * A transport of the notification channel (websocket or long polling). It reports its events to
 * the NotificationEngine.
 */
public interface NotificationComponentInterface {

	public void connect();

	public void disconnect();

	public boolean isConnected();

	public void onConnected();

	public void onDisconnected();

	public void onErrorReceived(MobileException exception);

	public void onMessageReceived(String response);
}
