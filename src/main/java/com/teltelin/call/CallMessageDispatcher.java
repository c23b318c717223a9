/*
 * Wraps each observer in a poster that re-posts every message onto the CallHandler, so the
 * observer runs on the call thread, not the dispatcher's. One poster is kept per observer in a
 * map, so the same wrapper is added for every type and unsubscribe can find that exact object to
 * remove. An IOException from the observer is logged and goes no further.
 */
package com.teltelin.call;

import com.teltelin.CallHandler;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;

import com.teltelin.logging.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Subscribes call observers to the connection's message dispatcher and hands each message to them
 * on the call thread.
 */
public final class CallMessageDispatcher {
    private final CallHandler handler;
    private final MessageDispatcher dispatcher;
    /**
     * Keyed by the caller's observer; entries stay after unsubscribe, so subscribing again reuses
     * the wrapper.
     */
    private final Map<MessageObserver, MessageObserver> posters = new HashMap<MessageObserver, MessageObserver>();

    public CallMessageDispatcher(CallHandler handler, MessageDispatcher dispatcher) {
        this.handler = handler;
        this.dispatcher = dispatcher;
    }

    public final synchronized void subscribe(MessageType type, final MessageObserver observer) {
        // Reuse means an observer subscribed to two types has one wrapper, and removal by type
        // removes the very object that was added.
        MessageObserver poster = posters.get(observer);
        if (poster == null) {
            poster = new MessageObserver() {
                public void onMessage(final Message2 message) {
                    // A message already posted still reaches the observer if it unsubscribes
                    // before the runnable runs.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                observer.onMessage(message);
                            } catch (IOException e) {
                                Logger.error("CallMessageDispatcher: " + message + " failed: " + e);
                            }
                        }
                    });
                }
            };
            posters.put(observer, poster);
        }
        dispatcher.addObserver(type, poster);
    }

    public final synchronized void unsubscribe(MessageType type, MessageObserver observer) {
        MessageObserver poster = posters.get(observer);
        // An observer never subscribed is ignored.
        if (poster != null) {
            dispatcher.removeObserver(type, poster);
        }
    }
}
