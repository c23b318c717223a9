package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.common.IJSONParse;
import com.ixroto.kandy.core.common.KandyEventType;

import java.util.UUID;

/**
 * Represents base interface for all types of events. 
 */
public interface IKandyEvent extends IJSONParse {
	
	/**
	 * Retrieves type of an event.
	 * @return event type
	 */
	KandyEventType getEventType();
	
	/**
	 * Marks event as received.
	 * @param responseListener The response callback for the operation.
	 */
	void markAsReceived(KandyResponseListener responseListener);
	
	/**
	 * @return The timestamp of the message.
	 */
	long getTimestamp();
	
	/**
	 * @return UUID of event.
	 */
	UUID getUUID();
}
