/*
 * Lists text conversations, one row per user id, and opens a conversation's timeline or chat when
 * it is tapped; deletion hands the dispatcher filters that match chat events by user id.
 */
package com.teltelin.ui.eventlog;

import com.teltelin.event.BuddyRelatedEvent;
import com.teltelin.event.ChatEvent;
import com.tortanor.ui.BaseTeltelinActivity;
import com.teltelin.event.EventFilter;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.ui.MultiSelectManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The texts: one row per conversation, its latest message first. Deleting a conversation
 * deletes all its messages.
 */
public class MessageLogFragment extends EventListFragment<TeltelinEvent> {

	private MessageLogListener listener;

	public void setListener(MessageLogListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<TeltelinEvent> select(List<TeltelinEvent> events) {
		List<TeltelinEvent> conversations = new ArrayList<TeltelinEvent>();
		Set<Object> seen = new HashSet<Object>();
		// Walks from the end of the dispatcher's list and keeps the first ChatEvent met for each
		// user id; for events [A(u1), B(u2), C(u1)] the rows are [C, B]. Events without a user id
		// are skipped.
		for (int i = events.size() - 1; i >= 0; i--) {
			TeltelinEvent event = events.get(i);
			if (event instanceof ChatEvent && event.getUserId() != null && seen.add(event.getUserId())) {
				conversations.add(event);
			}
		}
		return conversations;
	}

	@Override
	protected void onEventClicked(TeltelinEvent event) {
		// An event that is both a BuddyRelatedEvent and a ChatEvent goes to the listener's
		// timeline when a listener is set, and otherwise opens itself.
		if (event instanceof BuddyRelatedEvent && listener != null) {
			listener.openTimeline((BuddyRelatedEvent) event);
		} else if (event instanceof ChatEvent) {
			// a chat opens its own conversation
			event.open((BaseTeltelinActivity) getActivity());
		}
	}

	@Override
	protected MultiSelectManager<TeltelinEvent> multiSelect() {
		return listener == null ? null : listener.multiSelectManager();
	}

	/** Back is not taken by this list */
	public boolean handleBackPressed() {
		return false;
	}

	public void handleFirstDrawerMovement() {
		reload();
	}

	public void deleteAllEvents() {
		dispatcher().filterEvents(new EventFilter() {
			@Override
			public boolean matches(TeltelinEvent event) {
				return event instanceof ChatEvent;
			}
		});
	}

	/** Deletes the conversations of the selected rows, then runs done */
	public void deleteEvents(List<TeltelinEvent> selected, Runnable done) {
		// A HashSet holds null, so a selected row without a user id also makes chat events without
		// a user id match.
		final Set<Object> users = new HashSet<Object>();
		for (TeltelinEvent event : selected) {
			users.add(event.getUserId());
		}
		dispatcher().filterEvents(new EventFilter() {
			@Override
			public boolean matches(TeltelinEvent event) {
				return event instanceof ChatEvent && users.contains(event.getUserId());
			}
		});
		// Runs right after filterEvents returns, on the caller's thread.
		done.run();
	}
}
