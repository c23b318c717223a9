package com.teltelin.comm.message;

/**
 * A UDP 'P' 'k' keepalive from the peer.
 */
public final class KeepAliveMessage extends AddressedMessage {
    @Override
    public MessageType getType() {
        return MessageType.KEEP_ALIVE;
    }
}
