package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.IOException;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of received protocol messages, by message type.
 */
public class MessageRegistry {

    private final EnumMap<MessageType, CopyOnWriteArrayList<MessageObserver>> observers =
            new EnumMap<MessageType, CopyOnWriteArrayList<MessageObserver>>(MessageType.class);

    public final synchronized void register(MessageType type, MessageObserver observer) {
        CopyOnWriteArrayList<MessageObserver> list = observers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<MessageObserver>();
            observers.put(type, list);
        }
        list.addIfAbsent(observer);
    }

    public final synchronized void unregister(MessageType type, MessageObserver observer) {
        CopyOnWriteArrayList<MessageObserver> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    public final synchronized boolean hasObservers(MessageType type) {
        CopyOnWriteArrayList<MessageObserver> list = observers.get(type);
        return list != null && !list.isEmpty();
    }

    /**
     * Hands the message to every observer of its type. An observer's failure is logged and the
     * others still get the message; it does not end the connection that read it.
     */
    public final void dispatch(Message2 message) {
        CopyOnWriteArrayList<MessageObserver> list;
        synchronized (this) {
            list = observers.get(message.getType());
        }
        if (list == null) {
            return;
        }
        for (MessageObserver observer : list) {
            try {
                observer.onMessage(message);
            } catch (IOException | RuntimeException e) {
                Logger.Logger.error("MessageRegistry: observer failed on " + message + ": " + e);
                e.printStackTrace();
            }
        }
    }
}
