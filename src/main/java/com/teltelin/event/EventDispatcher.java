package com.teltelin.event;

import android.content.Intent;
import android.database.Cursor;

import com.teltelin.ContactsApi;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

/**
 * Keeps the history and notification events: stores each new event in Events_table, keeps the list in memory
 * and tells the listeners. Filters added with addFilter keep matching events out; the subclass shows and
 * cancels the notifications. Notification intents carry the event's row id (EXTRA_EVENT_ID).
 */
public abstract class EventDispatcher implements ContactsApi {

	public static final String ACTION_SHOW_INTENT = "com.teltelin.event.SHOW_INTENT";
	public static final String ACTION_CLEAR = "com.teltelin.event.CLEAR";
	public static final String EXTRA_EVENT_ID = "event_id";

	private final ArrayList<TeltelinEvent> events = new ArrayList<TeltelinEvent>();
	private final ArrayList<EventFilter> filters = new ArrayList<EventFilter>();
	private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

	/** Shows the event to the user (a status bar notification). */
	protected abstract void showNotification(TeltelinEvent event);

	/** Removes the event's notification. */
	protected abstract void cancelNotification(TeltelinEvent event);

	private EventVisitor table() {
		return (EventVisitor) TeltelinApplication.getInstance().getDatabase().getTable("Events_table");
	}

	/** Loads the stored events. */
	@Override
	public synchronized void start() {
		events.clear();
		Cursor c = table().getReadableDatabase().query("Events_table", null, null, null, null, null, "CreationTime");
		try {
			while (c.moveToNext()) {
				TeltelinEvent event = TeltelinEvent.create(EventType.fromId(c.getInt(c.getColumnIndexOrThrow("EventType"))));
				if (event != null) {
					event.loadFromCursor(c);
					event.setState(com.teltelin.session.EventState.Normal);
					events.add(event);
				}
			}
		} finally {
			c.close();
		}
	}

	@Override
	public synchronized void release() {
		for (TeltelinEvent event : events) {
			cancelNotification(event);
		}
		events.clear();
		filters.clear();
	}

	public synchronized void addListener(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	/** Keeps events that match the filter out from now on. */
	public synchronized void addFilter(EventFilter filter) {
		filters.add(filter);
	}

	/** Stores and announces a new event, unless a filter matches it or it stays out of the table. */
	public void addEvent(TeltelinEvent event) {
		ArrayList<EventListener> toTell;
		synchronized (this) {
			for (EventFilter filter : filters) {
				if (filter.matches(event)) {
					Logger.debug("EventDispatcher:addEvent filtered " + event);
					return;
				}
			}
			if (event.accept(table()) == -1) {
				Logger.debug("EventDispatcher:addEvent not stored " + event);
				return;
			}
			events.add(event);
			toTell = new ArrayList<EventListener>(listeners);
		}
		if (event.getNew() != 0 && event.isShowNotification()) {
			showNotification(event);
		}
		for (EventListener listener : toTell) {
			listener.onNewEvent(this, event);
		}
	}

	/** Shows a notification that is not part of the history (the ongoing call). */
	public void addNotification(TeltelinEvent event) {
		showNotification(event);
	}

	public void removeNotification(TeltelinEvent event) {
		cancelNotification(event);
	}

	/** Deletes the events that match the filter. */
	public void filterEvents(EventFilter filter) {
		ArrayList<TeltelinEvent> removed = new ArrayList<TeltelinEvent>();
		ArrayList<EventListener> toTell;
		synchronized (this) {
			for (TeltelinEvent event : events) {
				if (filter.matches(event)) {
					removed.add(event);
				}
			}
			events.removeAll(removed);
			for (TeltelinEvent event : removed) {
				table().delete(event.getRecordId());
			}
			toTell = new ArrayList<EventListener>(listeners);
		}
		for (TeltelinEvent event : removed) {
			cancelNotification(event);
		}
		if (!removed.isEmpty()) {
			for (EventListener listener : toTell) {
				listener.onEventDeleted(this);
			}
		}
	}

	public void removeMatching(EventFilter filter) {
		filterEvents(filter);
	}

	public synchronized ArrayList<TeltelinEvent> getEvents() {
		return new ArrayList<TeltelinEvent>(events);
	}

	public synchronized TeltelinEvent findEvent(long recordId) {
		for (TeltelinEvent event : events) {
			if (event.getRecordId() == recordId) {
				return event;
			}
		}
		return null;
	}

	/** Opens the event a notification was shown for: it is shown (no longer new) and its intent started. */
	public void handleIntent(Intent intent) {
		TeltelinEvent event = findEvent(intent.getLongExtra(EXTRA_EVENT_ID, -1));
		if (event == null) {
			Logger.warn("EventDispatcher:handleIntent no event for " + intent);
			return;
		}
		event.onShown();
		event.accept(table());
		cancelNotification(event);
		Intent launch = event.getLaunchIntent();
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TeltelinApplication.getInstance().getAppContext().startActivity(launch);
		}
	}

	/** The user cleared the notifications: every dismissable new event is marked shown. */
	public void dispatchClear() {
		for (TeltelinEvent event : getEvents()) {
			if (event.getNew() != 0 && event.isDismissable()) {
				event.onShown();
				event.accept(table());
				cancelNotification(event);
			}
		}
	}
}
