package com.ixroto.kandy.core.common;

/**
 * Fallback event. The events handler marks it as received and stops processing its batch.
 */
public class KandyUnknownEvent extends KandyEvent {
	@Override
	public KandyEventType getEventType() {
		return KandyEventType.UNKNOWN;
	}
}
