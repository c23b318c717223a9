package com.teltelin.comm.message;

/**
 * An incoming chat that carries the time the sender sent it.
 */
public final class IncomingChatNewMessage extends IncomingChatMessage {

    public IncomingChatNewMessage(byte[] payload) {
        super(payload, true);
    }

    @Override
    public MessageType getType() {
        return MessageType.INCOMING_CHAT_NEW;
    }
}
