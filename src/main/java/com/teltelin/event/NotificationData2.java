/*
 * Mutable bundle of what a notification needs: title and count, the related event, positive and
 * negative actions, priority, content and delete intents, large icon, texts, timestamp and sound.
 * Callers fill it through setters and read it back through getters. Nothing is validated or
 * derived, and each field stays null or 0 until it is set.
 */
package com.teltelin.event;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class NotificationData2 {

	private String title;
	private int count;
	private TeltelinEvent callEvent;
	/**
	 * Each action is a PendingNotification carrying its own notification id, tag and
	 * PendingIntent, kept apart from the content intent.
	 */
	private PendingNotification negativeAction;
	private PendingNotification positiveAction;

	private int priority;
	private PendingIntent contentIntent;
	private Bitmap largeIcon;
	/**
	 * A CharSequence, separate from the plain String title, so styled text can be carried.
	 */
	private CharSequence contentTitle;
	/**
	 * Set only by the caller; this class never reads the clock to fill it.
	 */
	private long when;
	private Uri sound;
	private CharSequence contentText;
	private CharSequence subText;
	/**
	 * Kept separate from contentIntent; once handed to a notification as its delete intent,
	 * Android fires it when the user dismisses the notification.
	 */
	private PendingIntent deleteIntent;

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getCount() {
		return count;
	}

	/**
	 * No range check, so negative or zero counts are stored as given.
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	public final void setCallEvent(TeltelinEvent inCall) {
		this.callEvent = inCall;
	}

	public final void setPositiveAction(PendingNotification callback) {
		this.positiveAction = callback;
	}

	public final void setNegativeAction(PendingNotification negativeAction) {
		this.negativeAction = negativeAction;
	}

	public final PendingNotification getNegativeAction() {
		return negativeAction;
	}

	public final PendingNotification getPositiveAction() {
		return positiveAction;
	}

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		// Stored as given, with no clamping to any platform priority range.
		this.priority = priority;
	}

	public final PendingIntent getContentIntent() {
		return contentIntent;
	}

	public final void setContentIntent(PendingIntent intent) {
		this.contentIntent = intent;
	}

	public final Bitmap getLargeIcon() {
		return largeIcon;
	}

	public final void setLargeIcon(Bitmap bitmap) {
		this.largeIcon = bitmap;
	}

	public final CharSequence getContentTitle() {
		return contentTitle;
	}

	public final void setContentTitle(CharSequence title) {
		this.contentTitle = title;
	}

	public final long getWhen() {
		return when;
	}

	public final void setWhen(long when) {
		this.when = when;
	}

	public final Uri getSound() {
		return sound;
	}

	public final CharSequence getContentText() {
		return contentText;
	}

	public final void setContentText(CharSequence text) {
		this.contentText = text;
	}

	public final CharSequence getSubText() {
		return subText;
	}

	public final void setSubText(CharSequence subText) {
		this.subText = subText;
	}

	public final PendingIntent getDeleteIntent() {
		return deleteIntent;
	}

	public final void setDeleteIntent(PendingIntent deleteIntent) {
		this.deleteIntent = deleteIntent;
	}
}
