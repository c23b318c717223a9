package com.teltelin.comm.message;

/**
 * The server's ack of a chat the client sent: uuid (16), ChatAckStatus code (1).
 */
public final class ChatAckByMsMessage extends ChatMessageBase {
    private final ChatAckStatus status;

    public ChatAckByMsMessage(byte[] payload) {
        parse(payload);
        status = ChatAckStatus.fromInt(buffer.get());
    }

    public ChatAckStatus getStatus() {
        return status;
    }

    @Override
    public MessageType getType() {
        return MessageType.CHAT_MESSAGE_ACK_BY_MS;
    }
}
