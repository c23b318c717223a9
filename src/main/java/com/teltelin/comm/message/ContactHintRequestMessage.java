package com.teltelin.comm.message;

import com.teltelin.UserId;

import java.io.OutputStream;

/**
 * Asks the server what it knows of a user who is not in the address book ("is this contact a
 * hint"): '#' 'H', version 1, LE16 length, service (1), id length (1), id. The answer is a
 * UserDetails message.
 */
public final class ContactHintRequestMessage extends Message2 {
    private final UserId userId;

    public ContactHintRequestMessage(UserId userId) {
        this.userId = userId;
    }

    @Override
    public MessageType getType() {
        return MessageType.CONTACT_HINT_REQUEST;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            byte[] id = userId.getId().getBytes("UTF-8");
            byte[] frame = new byte[7 + id.length];
            frame[0] = '#';
            frame[1] = 'H';
            frame[2] = 1;
            writeShort(2 + id.length, frame, 3);
            frame[5] = userId.getServiceId().getCode();
            frame[6] = (byte) id.length;
            System.arraycopy(id, 0, frame, 7, id.length);
            out.write(frame);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
