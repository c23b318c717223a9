/*
 * Callbacks from the reconnect strategy: one for a scheduled retry, one for giving up.
 */
package com.ixroto.kandy.communication.websocket;

public interface KandyWebSocketReconnectStrategyListener {
    void onReconnectAborted();

    void onReconnectAttempt();
}
