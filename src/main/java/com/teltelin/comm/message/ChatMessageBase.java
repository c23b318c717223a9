/*
 * Base for parsed chat messages. parse wraps the payload in a ByteBuffer, reads the 16-byte
 * message id and keeps it as a UUID string. Subclasses read the rest of the payload from that
 * buffer.
 */
package com.teltelin.comm.message;

import com.teltelin.ChatMessage;

import java.nio.ByteBuffer;

public abstract class ChatMessageBase extends Message2 {
    protected String messageId;
    protected byte[] id = null;
    protected byte version;
    protected byte textLength;
    protected byte[] payload = null;
    protected ByteBuffer buffer;

    public ChatMessageBase() {
        this.id = new byte[16];
    }

    protected void parse(byte[] payload) {
        this.buffer = ByteBuffer.wrap(payload);
        // Throws BufferUnderflowException when the payload has fewer than 16 bytes.
        this.buffer.get(this.id, 0, 16);
        this.messageId = ChatMessage.bytesToUuidString(this.id);
    }

    public final String getMessageId() {
        return messageId;
    }
}
