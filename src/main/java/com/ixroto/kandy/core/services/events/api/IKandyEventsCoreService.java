/*
 * Contract for the events service: registering notification listeners, holding one settable event
 * handler, acknowledging events by UUID singly or in a batch, and fetching or replaying pending
 * events. Each asynchronous result comes back through a listener.
 */
package com.ixroto.kandy.core.services.events.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.common.IKandyEventHandler;
import com.ixroto.kandy.core.services.events.cb.KandyEventsServiceNotificationListener;
import com.ixroto.kandy.core.services.events.cb.KandyPendingEventsListner;

import java.util.ArrayList;
import java.util.UUID;

public interface IKandyEventsCoreService {

    void registerServiceNotificationsListener(KandyEventsServiceNotificationListener listener);

    void unregisterServiceNotificationsListener(KandyEventsServiceNotificationListener listener);

    void setEventHandler(IKandyEventHandler eventHandler);

    /**
     * In KandyBaseEventsCoreService this returns whatever setEventHandler last stored, or null
     * before that.
     */
    IKandyEventHandler geEventHandler();

    void ackEvent(UUID eventId, KandyResponseListener responseListener);

    void ackEvents(ArrayList<UUID> events, KandyResponseListener responseListener);


    /**
     * KandyPendingEventsHandler parses the reply for this callback type.
     */
    void getPendingEvents(KandyPendingEventsListner responseListener);

    /**
     * Deliver all pending events to their observers.
     */
	void triggerPendingEventsObservers(KandyResponseListener responseListener);

}
