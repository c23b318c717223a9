package com.teltelin.comm.message;

/**
 * A 'y' synchronization frame from the server; its payload is kept as received.
 */
public final class YResponseMessage extends Message2 {
    private final byte[] payload;

    public YResponseMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.Y_RESPONSE;
    }
}
