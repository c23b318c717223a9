/*
 * Sends a five-byte synchronization request naming an item kind and a 16-bit value, logging it at
 * debug level before the write.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.OutputStream;

public final class SynchronizationMessage extends Message2 {
    private SyncItemType type;
    private int value;

    public SynchronizationMessage(SyncItemType itemType, int itemVal) {
        type = itemType;
        value = itemVal;
    }

    @Override
    public String toString() {
        return super.toString() + " Type=" + type.name() + " V=" + value;
    }

    @Override
    public void writeTo(OutputStream output) {
        try {
            byte[] data = new byte[5];

            data[0] = ('y');
            // The layout is 'y', the constant 10, the item code, then the value low byte first:
            // 300 becomes 0x2C, 0x01, and bits above 0xFFFF are dropped.
            data[1] = (10);
            data[2] = (type.toByte());
            data[3] = ((byte) (value & 0xFF));
            data[4] = ((byte) ((value & 0xFF00) >> 8));
            Logger.debug("SynchronizationMessage(" + type.toString() + "," + value + ")");
            output.write(data);
        } catch (Throwable localThrowable) {
            // Any failure, including IOException from the stream, leaves writeTo unchanged through
            // rethrow.
            throw rethrow(localThrowable);
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.SYNCHRONIZATION_MESSAGE;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
