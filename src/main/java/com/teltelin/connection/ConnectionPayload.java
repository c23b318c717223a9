/*
 * Holder pairing a transport message with an arbitrary tag and text.
 */
package com.teltelin.connection;

import com.teltelin.transport.message.TransportMessage;

public final class ConnectionPayload {

    public TransportMessage payload;
    public Object tag;
    public String text;
}
