/*
 * Sends one key as a fixed six-byte frame whose length field is always 1.
 */
package com.teltelin.comm.message;

import java.io.OutputStream;

/**
 * Sends a DTMF key of the active call: '*' 'T', version 1, LE16 length 1, the key.
 */
public final class DtmfMessage extends Message2 {
    private final DtmfDigit digit;

    public DtmfMessage(DtmfDigit digit) {
        this.digit = digit;
    }

    @Override
    public MessageType getType() {
        return MessageType.DTMF;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            // 1, 0 is the length 1, low byte first. The key is the only body byte, so the frame
            // never varies in size.
            out.write(new byte[] { '*', 'T', 1, 1, 0, digit.getKey() });
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
