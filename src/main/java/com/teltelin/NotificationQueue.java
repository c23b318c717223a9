package com.teltelin;

import com.teltelin.event.TeltelinEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The buddy list's events waiting to be shown, oldest first.
 */
public final class NotificationQueue extends ConcurrentLinkedQueue<TeltelinEvent> {
	private static final long serialVersionUID = 1L;
}
