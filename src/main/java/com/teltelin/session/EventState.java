package com.teltelin.session;

/**
 * The storage state of a BaseEvent: New (not stored yet), Normal (stored as is), Modified (stored, changed since).
 */
public enum EventState {
	New, Normal, Modified
}
