/*
 * Callbacks for socket lifecycle changes and incoming events, fired by KandyWebSocketConnection
 * and relayed by the manager to its own listeners.
 */
package com.ixroto.kandy.communication.websocket;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

public interface KandyWebSocketNotificationListener {
    void onMessagesReceived(ArrayList<IKandyEvent> events);

    void onSocketConnected();

    void onSocketDisconnected(int code, String reason, boolean remote);

    void onSocketFailedWithError(Exception error);
}
