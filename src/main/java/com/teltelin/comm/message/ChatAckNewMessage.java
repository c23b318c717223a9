/*
 * Serializes the acknowledgement sent for a received chat. The frame is a five-byte header whose
 * last two bytes get the payload size, then a payload. The payload holds the message UUID, the
 * timestamp, the sender's service code, a one-byte id length and the sender id.
 */
package com.teltelin.comm.message;

import com.teltelin.ChatMessage;
import com.teltelin.comm.handler.FrameSizes;
import com.teltelin.core.TypingInfo;
import com.teltelin.logging.Logger;

import java.io.OutputStream;

public final class ChatAckNewMessage extends Message2 {
    private TypingInfo message;
    // '+' 'a' '1' and the LE16 payload size, as the +a1 ack writer in CommWriter lays it out
    private byte[] header = {43, 97, 49, 0, 0};

    public ChatAckNewMessage(TypingInfo message) {
        this.message = message;
    }

    @Override
    public final void writeTo(OutputStream s) {
        try {
            String userId = this.message.userId.getId();
            // Size is the id's character count plus 26 fixed bytes; a 10-character id gives 36.
            short frameSize = (short) (userId.length() + 16 /*uuid*/ + 8 /*timestamp*/ + 1 /*chattype*/ + 1 /*length*/);
            // Writes into the instance's header array, so each writeTo call overwrites the size
            // stored by a previous call.
            FrameSizes.writeShort(header, 3, frameSize);

            byte[] payload = new byte[frameSize];
            // The UUID fills offsets 0 to 15, and the value of time.getTime() fills 16 to 23.
            System.arraycopy(ChatMessage.uuidStringToBytes(this.message.uuid), 0, payload, 0, 16);
            FrameSizes.writeLong(payload, 16, this.message.time.getTime());
            payload[24] = this.message.userId.getServiceId().getCode();
            payload[25] = (byte) userId.length();
            System.arraycopy(userId.getBytes(), 0, payload, 26, userId.length());

            Logger.Logger.debug("ChatMessage - ChatAckMessageNew:sending for: " + this.message.uuid);
            // Header and payload go to the stream as two separate writes.
            s.write(this.header);
            s.write(payload);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final MessageType getType() {
        return MessageType.CHAT_MESSAGE_ACK_NEW;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
