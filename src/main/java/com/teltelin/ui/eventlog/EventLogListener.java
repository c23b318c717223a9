package com.teltelin.ui.eventlog;

import com.teltelin.event.LogEvent;
import com.teltelin.ui.MultiSelectManager;

/**
 * The call log screen as its list sees it
 */
public interface EventLogListener {

	/** A tap on a call: the screen acts on it */
	void activateEvent(LogEvent event);

	/** Taps go to activateEvent again, after a multi-select */
	void setRegularSelectListeners();

	MultiSelectManager<LogEvent> multiSelecteManager();
}
