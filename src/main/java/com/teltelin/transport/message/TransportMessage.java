package com.teltelin.transport.message;

import com.teltelin.comm.message.Message2;

/**
 * A protocol message on its way through a connection, with the connection kind it goes by.
 */
public final class TransportMessage {
    public Message2 message;
    public byte connectionKind;
}
