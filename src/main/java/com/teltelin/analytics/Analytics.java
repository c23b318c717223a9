/*
 * Writes analytics events to the application log instead of sending them anywhere. Most overloads,
 * whatever their name, pass their arguments on to the four-argument track, which builds one info
 * line from them. The static tracking flag is set by start or startTracking and cleared by release
 * after a flush. It only adds " (not tracking)" to track's lines and never suppresses a line.
 */
package com.teltelin.analytics;

import com.teltelin.ContactsApi;
import com.teltelin.logging.Logger;

/**
 * Stand-in for the analytics service (Google Analytics behind the application's wrapper, which is not served):
 * every event and screen view is written to the application log instead of being reported.
 */
public final class Analytics implements ContactsApi {

	/**
	 * Static, so every instance and every static overload share it; it is false until
	 * startTracking runs.
	 */
	private static boolean tracking = false;

	@Override
	public void start() {
		startTracking();
	}

	@Override
	public void release() {
		flush();
		tracking = false;
	}

	public static void startTracking() {
		tracking = true;
		Logger.info("Analytics: tracking started");
	}

	public static void flush() {
		Logger.info("Analytics: flush");
	}

	public static void track(EventCategory category, EventAction action, String label, int value) {
		// Enum values print by name, and a null label prints as "null", so track(SETTINGS, action,
		// null, 0) logs "Analytics: SETTINGS <action> null 0".
		Logger.info("Analytics: " + category + " " + action + " " + label + " " + value + (tracking ? "" : " (not tracking)"));
	}

	/**
	 * The two-argument overloads take the action first and hand it on second, with no label and
	 * value 0.
	 */
	public static void track(EventAction action, EventCategory category) {
		track(category, action, null, 0);
	}

	public static void trackEvent(EventCategory category, EventAction action, String label, int value) {
		track(category, action, label, value);
	}

	public static void trackEvent(EventAction action, EventCategory category) {
		track(category, action, null, 0);
	}

	public static void log(EventCategory category, EventAction action, String label, int value) {
		track(category, action, label, value);
	}

	public static void logEvent(EventCategory category, EventAction action, String label, int value) {
		track(category, action, label, value);
	}

	public static void logEvent(EventAction action, EventCategory category) {
		track(category, action, null, 0);
	}

	public static void logEventName(String name, EventCategory category) {
		// Writes directly rather than through track, so the not-tracking marker is never added
		// here.
		Logger.info("Analytics: " + category + " " + name);
	}

	public static void report(EventAction action, EventCategory category) {
		track(category, action, null, 0);
	}

	public static void sendEvent(EventCategory category, EventAction action, String label, int value) {
		track(category, action, label, value);
	}

	/** Sends what was tracked (here: writes the flush to the log). */
	public void report() {
		flush();
	}

	public void trackScreen(String screen, EventCategory category) {
		Logger.info("Analytics: " + category + " screen " + screen);
	}
}
