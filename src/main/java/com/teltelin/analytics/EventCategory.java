package com.teltelin.analytics;

/**
 * Categories of the analytics events.
 */
public enum EventCategory {
	ERRORS, EVENTS, NAVIGATION, PAGE_VIEWS, SCREEN_VIEWS, SETTINGS, USER_ACTIONS, USER_ACTIONS_V1
}
