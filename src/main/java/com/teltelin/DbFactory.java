package com.teltelin;

import com.teltelin.event.EventDispatcher;

/**
 * What the application (TortanorApplication) supplies to the core: its managers, package, store URL and
 * screens.
 */
public interface DbFactory {
	CallManager createCallManager();

	EventDispatcher createEventDispatcher();

	String getAppPackageName();

	/** Where the user rates the application (its store page). */
	String getRateUrl();

	Class getActivityClass(ActivityKind activity);
}
