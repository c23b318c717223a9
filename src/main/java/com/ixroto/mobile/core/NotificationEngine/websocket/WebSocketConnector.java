package com.ixroto.mobile.core.NotificationEngine.websocket;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Creates the websocket clients used by {@link WebsocketComponent}.
 */
public class WebSocketConnector {
	protected static final String TAG = "WebSocketConnector";

	/**
	 * Method for creating websocket.
	 *
	 * @param websocketComponent Instance of the {@link WebsocketComponent}.
	 *
	 * @return The websocket client connected to the notification URL.
	 *
	 */
	public static WebSocketClient createWebsocket(
			final WebsocketComponent websocketComponent) {

		// Each call builds a new client, and the component calls this on every connect attempt.
		// URI.create throws IllegalArgumentException if the notification URL is malformed.
		return new WebSocketClient(URI.create(Config.getNotificationUrl())) {

			/**
			 * Callback of the websocket client.
			 */
			@Override
			public void onOpen(ServerHandshake handshakeData) {

				websocketComponent.onConnected();
			}

			/**
			 * Callback of the websocket client.
			 */
			@Override
			public void onMessage(String message) {

				LogManager.log(Constants.LogLevel.INFO, TAG,
						"onMessage(String message) :: Method invoked");

				websocketComponent.onMessageReceived(message);
			}

			/**
			 * Callback of the websocket client.
			 */
			@Override
			public void onClose(int code, String reason, boolean remote) {
				LogManager.log(Constants.LogLevel.INFO, TAG,
						"WebSocket was closed. " + "(" + code + ") reason:"
								+ reason);

				// Every close leads to onDisconnected, whether or not it was remote. This drives
				// the component's reconnect counter.
				websocketComponent.onDisconnected();
			}

			/**
			 * Callback of the websocket client.
			 */
			@Override
			public void onError(Exception ex) {
				LogManager.log(Constants.LogLevel.INFO, TAG,
						"WebSocket error with description : "
								+ ex.getLocalizedMessage());

				// The error is handed to the component, where it uses up a retry or ends in
				// onFailedWithError.
				websocketComponent.onErrorReceived(new MobileException(
						7,
						ex.getMessage()));
			}
		};
	}

}
