package com.teltelin.comm.message;

/**
 * A one-byte UDP 'E' packet.
 */
public final class EmptyEMessage extends Message2 {
    @Override
    public MessageType getType() {
        return MessageType.EMPTY_E;
    }
}
