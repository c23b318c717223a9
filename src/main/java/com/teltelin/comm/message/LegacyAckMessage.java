package com.teltelin.comm.message;

/**
 * A UDP 'E' 'L' ack; the data that followed is kept.
 */
public final class LegacyAckMessage extends Message2 {
    private final byte[] data;

    public LegacyAckMessage(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public MessageType getType() {
        return MessageType.LEGACY_ACK;
    }
}
