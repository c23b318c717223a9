/*
 * Serialises a billing login or logout. The body is buffered first, because the header must carry
 * its size before any of it is written.
 */
package com.teltelin.comm.message;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Logs the user in or out of a custom billing account: '#' 'B', version 1, LE16 length,
 * login (1) or logout (0), user length (1), user, password length (1), password.
 */
public final class BillingRegistrationMessage extends Message2 {
    private final BillingRegistrationPayload payload;

    public BillingRegistrationMessage(BillingRegistrationPayload payload) {
        this.payload = payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.BILLING_REGISTRATION;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            // The body is built here so its size is known when the header is filled in.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(payload.subscribing ? 1 : 0);
            for (String text : new String[] { payload.username, payload.password }) {
                // Each string goes as one length byte, then its UTF-8 bytes. write(int) keeps only
                // the low 8 bits of the length.
                byte[] bytes = text.getBytes("UTF-8");
                body.write(bytes.length);
                body.write(bytes);
            }
            // Bytes 3 and 4 are placeholders for the length. With user "ab" and password "xyz",
            // the body is 1+1+2+1+3 = 8.
            byte[] header = { '#', 'B', 1, 0, 0 };
            writeShort(body.size(), header, 3);
            out.write(header);
            body.writeTo(out);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
