package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.core.common.KandyEvent;
import com.ixroto.kandy.core.common.KandyEventType;

/**
 * Class is requesting Kandy Event Manager to fetch from server pending messages
 */
public class KandyFetchPendingMessages extends KandyEvent {
	/**
	 * This event carries no payload; its type alone asks for pending messages to be fetched.
	 */
	@Override
	public KandyEventType getEventType() {
		return KandyEventType.FETCH_PENDING_MESSAGES;
	}
}
