/*
 * Callback that receives each batch of events the events service dispatches.
 */
package com.ixroto.kandy.core.services.events.cb;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

public interface KandyEventsServiceNotificationListener {
	void handleEvents(ArrayList<IKandyEvent> events);
}
