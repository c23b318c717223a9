package com.ixroto.mobile.core.NotificationEngine;

/**
 * Receives the notifications published on one topic (see TopicMapper) once subscribed.
 */
public abstract class MessageReceiver {

	private String topicName;

	public MessageReceiver(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicName() {
		return topicName;
	}

	public void subscribe() {
		Publisher.subscribe(this);
	}

	public abstract void handleNotification(NotificationData notificationData);
}
