/*
 * Sends the local clock: a five-byte '#','t' header followed by an eight-byte millisecond
 * timestamp laid out by FrameSizes.writeLongAtStart.
 */
package com.teltelin.comm.message;

import com.teltelin.comm.handler.FrameSizes;

import java.io.OutputStream;

public final class TimeSyncMessage extends Message2 {

    public TimeSyncMessage() {
    }

    @Override
    public MessageType getType() {
        return MessageType.TIME_SYNC_MESSAGE;
    }

    @Override
    public void writeTo(OutputStream output) {
        byte[] Cmdmsg = new byte[5];
        Cmdmsg[0] = '#';
        Cmdmsg[1] = 't';
        Cmdmsg[2] = 0x01;
        // Bytes 3 and 4 hold the body length low byte first, 8 then 0, which matches the eight
        // timestamp bytes written next.
        Cmdmsg[4] = 0x00;
        Cmdmsg[3] = 0x08;
        try {
            output.write(Cmdmsg);
            byte[] data = new byte[8];
            // The time is read when writeTo runs, not when the message is built.
            FrameSizes.writeLongAtStart(data, System.currentTimeMillis());
            output.write(data);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
