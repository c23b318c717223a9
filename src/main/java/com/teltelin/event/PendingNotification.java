/*
 * Holder that ties a notification id and tag to the PendingIntent an action fires. All three are
 * set in the constructor and only read afterwards, since the class has no setters.
 */
package com.teltelin.event;

import android.app.PendingIntent;

public final class PendingNotification {
	private int notificationId;
	private String tag;
	private PendingIntent intent;

	public PendingNotification(int notificationId, String tag, PendingIntent intent) {
		this.notificationId = notificationId;
		this.tag = tag;
		this.intent = intent;
	}

	public final int getNotificationId() {
		return notificationId;
	}

	public final String getTag() {
		return tag;
	}

	public final PendingIntent getIntent() {
		return intent;
	}
}
