package com.tortanor;

import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectionState;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The other side of a call test: a second user of the app server, logged in through a
 * connection of the app's own classes, that keeps every message it receives and sends the app's
 * own call messages.
 */
public final class CallPeer {
    private final ConnectionManager connection = new ConnectionManager(new ConnectivityChecker(RuntimeEnvironment.getApplication()));
    private final List<Message2> received = Collections.synchronizedList(new ArrayList<Message2>());

    public CallPeer(String user, String password) throws InterruptedException {
        for (MessageType type : MessageType.values()) {
            connection.getMessageRegistry().register(type, new MessageObserver() {
                public void onMessage(Message2 message) {
                    received.add(message);
                }
            });
        }
        connection.connect(user, password);
        awaitConnected();
    }

    private void awaitConnected() throws InterruptedException {
        for (int i = 0; i < 200 && connection.getState() != ConnectionState.CONNECTED; i++) {
            Thread.sleep(25);
        }
    }

    /** The latest message of the type received, or null. */
    public <T extends Message2> T last(Class<T> type) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (type.isInstance(received.get(i))) {
                    return type.cast(received.get(i));
                }
            }
        }
        return null;
    }

    /** Sends once the connection is up (it may be between a drop and its reconnection). */
    public void send(Message2 message) throws IOException, InterruptedException {
        awaitConnected();
        connection.getMessageSender().send(message);
    }

    public void stop() {
        connection.stop();
    }
}
