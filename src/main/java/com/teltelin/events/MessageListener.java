package com.teltelin.events;

/**
 * Told of each message posted.
 */
public interface MessageListener<T> {
	void handleMessage(T message);
}
