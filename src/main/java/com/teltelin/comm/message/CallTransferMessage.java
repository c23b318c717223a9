/*
 * Carries a user id and a call id for a call transfer, either built locally for sending or parsed
 * from a received payload. The parsing constructor reads a one-byte id length, then the id, then
 * leaves the call id to parseCallId. writeTo builds a five-byte frame header, then the same
 * layout, and leaves the call id to serializeCallId.
 */
package com.teltelin.comm.message;

import android.text.TextUtils;

import com.teltelin.comm.message2.CallIdMessage;
import com.teltelin.logging.Logger;

import java.io.OutputStream;

public final class CallTransferMessage extends CallIdMessage {
    private String userId;

    public CallTransferMessage(long callId, String userId) {
        super(callId);
        this.userId = userId;
    }

    public CallTransferMessage(byte[] serialized, byte version) {
        super();
        // Only version 1 is parsed. Other versions are logged, leave userId null, and parse no
        // call id.
        if (version == 1) {
            int offset = 0;
            // user id length
            int userIdLength = Message2.parseInt(serialized, offset, 1);
            offset++;

            // user id
            this.userId = new String(serialized, offset, userIdLength);
            offset += userIdLength;

            // call id
            parseCallId(serialized, offset);
        } else {
            Logger.Logger.error("CallTransferMessage version " + version + " isnt supported.");
        }
    }

    public final String getUserId() {
        return userId;
    }

    @Override
    public final MessageType getType() {
        return MessageType.CALL_TRANSFER_MESSAGE;
    }

    @Override
    public final void writeTo(OutputStream s) {
        try {
            // A null or empty id writes nothing and returns normally, so the only trace is the
            // error log.
            if (userId == null || TextUtils.isEmpty(userId)) {
                Logger.Logger.error("CallTransferMessage:serialize failed to serialize! invalid userID");
                return;
            }

            int offset = 0;
            // user id
            byte[] userAsBytes = userId.getBytes();

            int userId_length = userAsBytes.length;
            // Payload is the id bytes plus 1 plus 4, and the array adds five header bytes. A
            // 6-byte id gives an 11-byte payload in a 16-byte array.
            int messageSize = userId_length + 1 + 4;

            byte[] serialized = new byte[messageSize + 5];

            // frame type
            serialized[offset] = 42;
            offset++;
            serialized[offset] = 119;
            offset++;
            // version
            serialized[offset] = 1;
            offset++;
            // frame size
            Message2.writeShort(messageSize, serialized, offset);
            offset += 2;

            // user id len
            Message2.writeLong(userId_length, serialized, offset);
            offset += 1;

            // the user id
            System.arraycopy(this.userId.getBytes(), 0, serialized, offset, userId_length);
            offset += userId_length;

            // call id
            serializeCallId(serialized, offset);
            // The whole frame goes out in a single write.
            s.write(serialized);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
