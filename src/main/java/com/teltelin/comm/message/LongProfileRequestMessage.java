/*
 * Serializes a 'u9' request for one user's long profile: a 2-byte payload size, a 2-byte profile
 * version, the service code, a one-byte id length and the id bytes, all built in one array and
 * written in a single call.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

import java.io.OutputStream;

/*
 * The Class LongProfileRequestMessage.
 */
public final class LongProfileRequestMessage extends Message2 {
    private UserId userId;

    private int version;

    /**
     * Instantiates a new long profile request message.
     * 
     * @param userId
     *            the user id
     * @param version
     *            the version
     */
    public LongProfileRequestMessage(UserId userId, int version) {
        this.userId = userId;
        this.version = version;
    }

    @Override
    public void writeTo(OutputStream stream) {
        try {
        byte[] stringAsBytes = userId.getId().getBytes();
        // The array holds 4 header bytes, 4 fixed payload bytes and the id; for the id "abc" that
        // is 11 bytes and a payload size of 7.
        byte[] buffer = new byte[(2 + 2) + (4 + stringAsBytes.length)];

        buffer[0] = 'u';
        buffer[1] = '9';
        int tmpMsgSize = buffer.length - 4;

        buffer[2] = (byte) (tmpMsgSize & 0xFF);
        buffer[3] = (byte) ((tmpMsgSize & 0xFF00) >> 8);

        buffer[4] = (byte) (version & 0xFF);
        buffer[5] = (byte) ((version & 0xFF00) >> 8);

        buffer[6] = userId.getServiceId().getCode();

        // Only the low 8 bits of the id length are kept.
        buffer[7] = (byte) stringAsBytes.length;

        System.arraycopy(stringAsBytes, 0, buffer, 8, stringAsBytes.length);
        stream.write(buffer);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public String toString() {
        // Yields e.g. LONG_PROFILE_REQUEST (id) Version=3, using the type name from Message2.
        return super.toString() + " (" + this.userId.toString() + ") Version="
                + this.version;
    }

    @Override
    public MessageType getType() {
        return MessageType.LONG_PROFILE_REQUEST;
    }

    /*
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
