/*
 * Wraps a ready-made byte array and writes it to the stream unchanged, with no header or length
 * prefix.
 */
package com.teltelin.comm.message;

import java.io.OutputStream;

public final class BufferMessage extends Message2 {
    private byte[] data;

    public BufferMessage(byte[] data) {
        // Keeps the caller's array without copying, so later changes to it show up in what writeTo
        // sends.
        this.data = data;
    }

    @Override
    public final MessageType getType() {
        return MessageType.BUFFER_MESSAGE;
    }

    @Override
    public final void writeTo(OutputStream out) {
        try {
            out.write(data);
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
