/*
 * Parses a delivery report for a sent chat. After the base class reads the message id, it reads a
 * service code byte and a length-prefixed recipient id. For version 2 or later it also reads a
 * status byte. The field version receives the service code, while the parameter version picks the
 * layout.
 */
package com.teltelin.comm.message;

import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.util.ByteDecoder;
import com.teltelin.logging.Logger;

public final class ChatDeliveryReportMessage extends ChatMessageBase {
    UserId userId = null;
    private ChatAckStatus status;

    public ChatDeliveryReportMessage(byte[] payload, byte version) {
        parse(payload);
        this.version = buffer.get();
        this.textLength = buffer.get();
        // Masks the signed length byte to 0..255 and clamps it to the bytes left. A length of 200
        // with only 30 bytes remaining reads 30.
        int length = Math.min(this.textLength & 0xFF, buffer.remaining());
        this.payload = new byte[length];
        buffer.get(this.payload, 0, length);
        userId = new UserId(
                ByteDecoder.decodeString(this.payload, 0, this.payload.length).toString(),
                TServiceId.fromCode(this.version));

        // Version 1 reports carry no status and count as OK; a version 2 or later report missing
        // its status byte becomes UNKNOWEN.
        if (version >= 2) {
            status = buffer.hasRemaining() ? ChatAckStatus.fromInt(buffer.get()) : ChatAckStatus.UNKNOWEN;
        } else {
            status = ChatAckStatus.OK;
        }

        Logger.Logger.debug("ChatMessage - ChatMessageDeliveryReport: " + getMessageId());
    }

    @Override
    public final MessageType getType() {
        return MessageType.CHAT_MESSAGE_DELIVERY_REPORT;
    }

    public final UserId getUserId() {
        return userId;
    }

    public final ChatAckStatus getStatus() {
        return status;
    }
}
