package com.teltelin.ui.eventlog;

import com.teltelin.event.BuddyRelatedEvent;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.ui.MultiSelectManager;

/**
 * The texts screen as its list sees it
 */
public interface MessageLogListener {

	/** A tap on a conversation opens its chat */
	void openTimeline(BuddyRelatedEvent event);

	/** Taps open chats again, after a multi-select */
	void setupRegularSelectListeners();

	MultiSelectManager<TeltelinEvent> multiSelectManager();
}
