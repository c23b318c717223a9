package com.teltelin.comm;

import com.teltelin.ConnectionEvent;

/**
 * States of the connection to the app server, as ConnectionManager tells its observers.
 */
public enum ConnectionState implements ConnectionEvent {
    /** Not connected and not trying. */
    IDLE,
    /** No network: the manager waits for one. */
    NO_INTERNET,
    /** Logging in, first time or again. */
    CONNECTING,
    /** The session is up. */
    CONNECTED,
    /** The session that was up ended; a reconnect follows unless stopped. */
    LOGGED_OUT,
    /** The server refused the user name or password. */
    WRONG_CREDENTIALS,
    /** The server ended the session (termination, double login); no reconnect. */
    DISCCONECTED
}
