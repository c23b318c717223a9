/*
 * Turns dispatcher events into status bar notifications and removes them again. idOf gives each
 * event one notification id, and both showNotification and cancelNotification use it, so a cancel
 * hits the notification its show posted. Tapping a notification broadcasts ACTION_SHOW_INTENT with
 * the event's record id, and dismissing it broadcasts ACTION_CLEAR. An unstored event that has its
 * own launch intent opens that activity instead.
 */
package com.teltelin.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltelin.TeltelinApplication;
import com.teltelin.event.EventDispatcher;
import com.teltelin.event.TeltelinEvent;

/**
 * The application's event dispatcher: events show as status bar notifications whose tap and dismiss go back to
 * the dispatcher (ACTION_SHOW_INTENT, ACTION_CLEAR through the NotificationReveiver).
 */
public final class DefaultEventDispatcher extends EventDispatcher {

	private static final String CHANNEL = "teltelin_events";

	private NotificationManager manager(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels only exist from API 26, so the channel is created on first use
		// there and reused afterwards.
		if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Teltelin", NotificationManager.IMPORTANCE_DEFAULT));
		}
		return manager;
	}

	private static int idOf(TeltelinEvent event) {
		// A stored event (record id 0 or more) uses its record id. An unstored one uses its type
		// id plus 100000, so type 3 gives 100003, and a later unstored event of the same type
		// replaces the earlier notification.
		return event.getRecordId() >= 0 ? (int) event.getRecordId() : event.getEventType().getId() + 100000;
	}

	@Override
	protected void showNotification(TeltelinEvent event) {
		Context context = TeltelinApplication.getInstance().getAppContext();
		Intent show = new Intent(ACTION_SHOW_INTENT).setPackage(context.getPackageName()).putExtra(EXTRA_EVENT_ID, event.getRecordId());
		Intent clear = new Intent(ACTION_CLEAR).setPackage(context.getPackageName());
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code, so the tap carries the current record id.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
		// The delete intent always uses request code 0 and has no extras, so all events share one
		// clear pending intent.
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(event.getPrimaryText())
				.setContentText(event.getSecondaryText())
				.setWhen(event.getCreationTime().getTime())
				.setAutoCancel(event.isAutoDismiss())
				.setOngoing(!event.isDismissable())
				.setContentIntent(PendingIntent.getBroadcast(context, idOf(event), show, flags))
				.setDeleteIntent(PendingIntent.getBroadcast(context, 0, clear, flags));
		// Only unstored events (negative record id) open their launch intent directly; the show
		// broadcast would carry no usable record id for them.
		if (event.getLaunchIntent() != null && event.getRecordId() < 0) {
			builder.setContentIntent(PendingIntent.getActivity(context, idOf(event), event.getLaunchIntent(), flags));
		}
		manager(context).notify(idOf(event), builder.build());
	}

	@Override
	protected void cancelNotification(TeltelinEvent event) {
		Context context = TeltelinApplication.getInstance().getAppContext();
		manager(context).cancel(idOf(event));
	}
}
