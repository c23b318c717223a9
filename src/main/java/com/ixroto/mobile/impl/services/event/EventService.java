package com.ixroto.mobile.impl.services.event;

import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.Publisher;
import com.ixroto.mobile.core.NotificationEngine.push.PushMessageReceiver;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the push notifications the application receives. A push carries a notification message,
 * {"notificationMessage":{"eventType":"call",...}} (or the inner object alone), which goes to the
 * push topic; the PushMessageReceiver hands incoming calls on to the call service.
 */
public class EventService implements EventServiceInterface {

	private static final String TAG = "EventService";

	private static EventService instance;

	private PushMessageReceiver pushMessageReceiver = new PushMessageReceiver(ImplementationConstants.TopicName.SPIDR_PUSH_NOTIFICATION);

	private EventService() {
		pushMessageReceiver.subscribe();
	}

	public static synchronized EventService getInstance() {
		if (instance == null) {
			instance = new EventService();
		}
		return instance;
	}

	@Override
	public void receivePushNotification(String pushData) {
		try {
			// The push data is a notification message, with or without its envelope.
			JSONObject push = new JSONObject(pushData);
			JSONObject payload = push.has("notificationMessage") ? push.getJSONObject("notificationMessage") : push;
			Publisher.publishMessage(ImplementationConstants.TopicName.SPIDR_PUSH_NOTIFICATION, new NotificationData(payload));
		} catch (JSONException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Malformed push notification: " + pushData, e);
		} catch (MobileException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
		}
	}
}
