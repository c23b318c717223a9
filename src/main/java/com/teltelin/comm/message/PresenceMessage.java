package com.teltelin.comm.message;

/**
 * A UDP 'P' 'L' presence packet from the peer, with its data.
 */
public final class PresenceMessage extends AddressedMessage {
    private final byte[] data;

    public PresenceMessage(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public MessageType getType() {
        return MessageType.PRESENCE;
    }
}
