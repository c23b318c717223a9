package com.ixroto.kandy.core.common;

/**
 * Fallback event. The events handler marks it as received and goes on with the rest of its batch.
 */
public class KandyUnknownEvent extends KandyEvent {
	@Override
	public KandyEventType getEventType() {
		return KandyEventType.UNKNOWN;
	}
}
