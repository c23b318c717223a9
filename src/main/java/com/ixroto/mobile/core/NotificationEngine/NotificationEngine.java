/*
 * Singleton that owns one transport, chosen lazily from Config.notificationType, and turns both
 * server messages and its own channel events into NotificationData that Publisher delivers to the
 * topic TopicMapper gives for the event type. connect publishes a "connecting" event and then
 * starts the transport. onConnected, onDisconnected and onFailedWithError each publish the
 * matching channel event. Channel events go through the ThreadDispatcher, while onMessageReceived
 * publishes on its caller's thread.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.content.Intent;
import android.content.ServiceConnection;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.longpolling.LongpollingComponent;
import com.ixroto.mobile.core.NotificationEngine.websocket.WebsocketComponent;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the notification channel of the subscription (websocket or long polling, from
 * Config.notificationType) and publishes every message it carries to the topic of its event
 * type. The channel's own events go to the "registeration" topic: "webSocketEvent"
 * (webSocketState connecting/disconnected) and "connectorResult" (connectorState connected, or
 * failed with errorCode and errorMessage).
 */
public class NotificationEngine {

	private static final String TAG = "NotificationEngine";

	/**
	 * Static handles for the notification service; this class only declares them.
	 */
	public static Intent notificationServiceIntent;
	public static ServiceConnection notificationServiceConnection;
	public static NotificationAndroidService.ServiceBinder notificationServiceBinder;

	private static NotificationEngine instance;

	private NotificationComponentInterface component;
	private Constants.NotificationType componentType;
	private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	private NotificationEngine() {
	}

	public static synchronized NotificationEngine getInstance() {
		if (instance == null) {
			instance = new NotificationEngine();
		}
		return instance;
	}

	/**
	 * When Config.notificationType has changed since the last call, the old transport is
	 * disconnected and a new one is built, so a switch takes effect at the next connect. Any type
	 * other than LongPolling, null included, gets a websocket.
	 */
	private synchronized NotificationComponentInterface getComponent() {
		if (component == null || componentType != Config.notificationType) {
			if (component != null) {
				component.disconnect();
			}
			componentType = Config.notificationType;
			if (componentType == Constants.NotificationType.LongPolling) {
				component = new LongpollingComponent(this);
			} else {
				component = new WebsocketComponent(this);
			}
		}
		return component;
	}

	public void connect() {
		publishChannelEvent("webSocketEvent", "webSocketState", "connecting", null);
		getComponent().connect();
	}

	public void disconnect() {
		// This reads the component without creating one, so calling it before any connect does
		// nothing. The component is kept for reuse afterwards.
		if (component != null) {
			component.disconnect();
		}
	}

	public boolean isConnected() {
		return component != null && component.isConnected();
	}

	public void onConnected() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "notification channel connected");
		publishChannelEvent("connectorResult", "connectorState", "connected", null);
	}

	public void onDisconnected() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "notification channel disconnected");
		publishChannelEvent("webSocketEvent", "webSocketState", "disconnected", null);
	}

	public void onFailedWithError(MobileException exception) {
		LogManager.log(Constants.LogLevel.ERROR, TAG, "notification channel failed: " + exception.getMessage());
		// The exception's code and message are copied into the failed event as errorCode and
		// errorMessage.
		publishChannelEvent("connectorResult", "connectorState", "failed", exception);
	}

	/**
	 * Publishes a message {"notificationMessage":{"eventType":..., ...}} to the topic of its event
	 * type, on the calling thread.
	 */
	public void onMessageReceived(String message) {
		try {
			// A message without notificationMessage throws JSONException and is only logged. A
			// null topic, or a topic with no receivers, makes Publisher throw MobileException,
			// which is also only logged, and the message is dropped.
			JSONObject payload = new JSONObject(message).getJSONObject("notificationMessage");
			String eventType = payload.optString("eventType", null);
			Publisher.publishMessage(TopicMapper.getInstance().getTopicNameForEventType(eventType),
					new NotificationData(payload));
		} catch (JSONException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Malformed notification: " + message, e);
		} catch (MobileException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
		}
	}

	private void publishChannelEvent(String eventType, String key, String value, MobileException error) {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("eventType", eventType);
			payload.put(key, value);
			if (error != null) {
				payload.put("errorCode", error.getErrorCode());
				payload.put("errorMessage", error.getMessage());
			}
			final JSONObject message = new JSONObject().put("notificationMessage", payload);
			// The event takes the same path as a server message, through onMessageReceived, but
			// runs on the dispatcher rather than on the caller's thread.
			threadDispatcher.dispatchTask(new Runnable() {
				@Override
				public void run() {
					onMessageReceived(message.toString());
				}
			});
		} catch (JSONException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
		}
	}
}
