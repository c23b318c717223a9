/*
 * Pairs one request with its answer. send registers an observer for the response type and a daemon
 * timeout, then sends the request. The first outcome, whether the answer, the timeout or a failed
 * send, runs answer, which unregisters the observer, cancels the timer and calls onMessage once.
 * expected also serves as the waiting flag: the first outcome clears it, so any later outcome
 * returns early.
 */
package com.teltelin.comm;

import com.teltelin.TeltelinApplication;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a request and hands its answer, the next message of the given type, to onMessage; null
 * when the request cannot be sent or no answer comes in time.
 */
public abstract class MessageHelper implements MessageObserver {
    private MessageType expected;
    private Timer timer;

    @Override
    public abstract void onMessage(Message2 message);

    public final void send(Message2 request, MessageType responseType, long timeoutMillis) {
        MessageDispatcher dispatcher = TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher();
        // The observer and timer are set up before sending, so an answer that arrives quickly is
        // not missed.
        synchronized (this) {
            expected = responseType;
            dispatcher.addObserver(responseType, answerObserver);
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    answer(null);
                }
            }, timeoutMillis);
        }
        try {
            TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(request);
        } catch (IOException e) {
            Logger.Logger.error("MessageHelper: " + request + " not sent: " + e);
            // A failed send reports null at once, which also cancels the timeout.
            answer(null);
        }
    }

    /**
     * A separate observer is used so that dispatcher deliveries pass through answer instead of
     * going straight into the subclass's onMessage.
     */
    private final MessageObserver answerObserver = new MessageObserver() {
        @Override
        public void onMessage(Message2 message) {
            answer(message);
        }
    };

    private void answer(Message2 message) {
        synchronized (this) {
            if (expected == null) {
                return;
            }
            TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().removeObserver(expected, answerObserver);
            expected = null;
            timer.cancel();
        }
        // This call is made outside the lock, so the subclass's handler runs without holding this
        // object's monitor.
        onMessage(message);
    }
}
