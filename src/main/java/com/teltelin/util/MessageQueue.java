package com.teltelin.util;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue of messages, oldest first (peek shows the head, poll takes it).
 */
public final class MessageQueue<T> extends ConcurrentLinkedQueue<T> {
	private static final long serialVersionUID = 1L;
}
