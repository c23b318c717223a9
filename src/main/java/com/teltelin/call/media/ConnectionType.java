package com.teltelin.call.media;

/**
 * How a call's media travels: straight between the peers, or through the server over UDP or TCP.
 */
public enum ConnectionType {
    DIRECT,
    SERVER_UDP,
    SERVER_TCP
}
