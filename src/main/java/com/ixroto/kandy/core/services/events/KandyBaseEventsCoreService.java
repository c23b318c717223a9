/*
 * Abstract base that passes each incoming batch of events to one optional event handler and then
 * to a set of registered notification listeners. The class is itself a notification listener, so
 * handleEvents is the entry point for a batch. The listener set is created on first registration.
 * The acknowledgement and pending-event methods of the interface are left to subclasses.
 */
package com.ixroto.kandy.core.services.events;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.core.common.IKandyEventHandler;
import com.ixroto.kandy.core.services.events.api.IKandyEventsCoreService;
import com.ixroto.kandy.core.services.events.cb.KandyEventsServiceNotificationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class KandyBaseEventsCoreService implements IKandyEventsCoreService, KandyEventsServiceNotificationListener {

    /**
     * Stays null until the first registration, which is why handleEvents and unregister check it
     * first; a HashSet keeps one entry per listener and has no fixed call order.
     */
    protected Set<KandyEventsServiceNotificationListener> listeners;
    protected IKandyEventHandler mEventHandler;

    @Override
    public IKandyEventHandler geEventHandler() {
        return mEventHandler;
    }

    @Override
    public void handleEvents(ArrayList<IKandyEvent> events) {
        if (mEventHandler != null) {
            // The handler runs before any listener and always gets null as its second argument.
            mEventHandler.handleEvent(events, null);
        }
        if(listeners != null) {
            for (KandyEventsServiceNotificationListener notificationListener : listeners) {
                notificationListener.handleEvents(events);
            }
        }
    }

    @Override
    public void registerServiceNotificationsListener(KandyEventsServiceNotificationListener listener) {
        if (listeners == null) {
            // Created lazily here, so a service with no listeners never allocates the set.
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    @Override
    public void setEventHandler(IKandyEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    @Override
    public void unregisterServiceNotificationsListener(KandyEventsServiceNotificationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

}
