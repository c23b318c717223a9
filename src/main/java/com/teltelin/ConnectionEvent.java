package com.teltelin;

import com.teltelin.comm.ConnectionState;

/**
 * An event the connection manager tells its observers.
 */
public interface ConnectionEvent {
    /** An established session with the server ended. */
    ConnectionEvent LOGGED_OUT = ConnectionState.LOGGED_OUT;
}
