package com.teltelin.comm.message;

/**
 * A UDP 'P' 'P' request for presence from the peer.
 */
public final class PresenceRequest extends AddressedMessage {
    @Override
    public MessageType getType() {
        return MessageType.PRESENCE_REQUEST;
    }
}
