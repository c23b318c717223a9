package com.ixroto.kandy.api.access;

/**
 * State of the connection to the Kandy servers.
 */
public enum KandyConnectionState {
    UNKNOWN,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
