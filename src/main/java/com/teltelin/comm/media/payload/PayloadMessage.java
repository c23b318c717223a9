/*
 * Holds one UDP media payload, read from the stream straight into an array of the given size. Read
 * failures leave the constructor unchecked through rethrow.
 */
package com.teltelin.comm.media.payload;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;

import java.io.DataInputStream;

/**
 * A UDP media payload ('P' 'p') of the given size.
 */
public final class PayloadMessage extends Message2 {
    private final byte[] payload;

    public PayloadMessage(DataInputStream input, int size) {
        payload = new byte[size];
        try {
            // readFully blocks until all size bytes arrive. A stream that ends early raises
            // EOFException, which rethrow passes on unwrapped.
            input.readFully(payload);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public byte[] getPayload() {
        // Returns the internal array, not a copy, so a caller's writes change this message.
        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.PAYLOAD;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable T is unchecked, so any checked exception escapes without a
        // throws clause.
        throw (T) thrown;
    }
}
