package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic registry. A topic holds one receiver of each receiver class: subscribing a new instance
 * replaces the older one of the same class (services build a new receiver after a reset).
 */
public class Publisher {

	private static final String TAG = "Publisher";

	private static final Map<String, List<MessageReceiver>> topics = new HashMap<String, List<MessageReceiver>>();

	public static synchronized void subscribe(MessageReceiver receiver) {
		List<MessageReceiver> receivers = topics.get(receiver.getTopicName());
		if (receivers == null) {
			receivers = new ArrayList<MessageReceiver>();
			topics.put(receiver.getTopicName(), receivers);
		}
		for (int i = receivers.size() - 1; i >= 0; i--) {
			if (receivers.get(i).getClass() == receiver.getClass()) {
				receivers.remove(i);
			}
		}
		receivers.add(receiver);
	}

	/**
	 * Hands the notification to every receiver of the topic, on the calling thread.
	 *
	 * @throws MobileException (6) when the topic is null or nobody subscribed to it.
	 */
	public static void publishMessage(String topic, NotificationData data) throws MobileException {
		List<MessageReceiver> receivers;
		synchronized (Publisher.class) {
			receivers = topic == null ? null : topics.get(topic);
			receivers = receivers == null ? null : new ArrayList<MessageReceiver>(receivers);
		}
		if (receivers == null || receivers.isEmpty()) {
			throw new MobileException(6, "No receiver for topic " + topic + " : " + data);
		}
		LogManager.log(Constants.LogLevel.TRACE, TAG, "publishing to " + topic + " : " + data);
		for (MessageReceiver receiver : receivers) {
			receiver.handleNotification(data);
		}
	}
}
