/*
 * Sends the two-byte request 'M','U'; any stream failure leaves writeTo unchanged through rethrow.
 */
package com.teltelin.comm.message;

import java.io.OutputStream;

public final class UdpCallMessage extends Message2 {
    public UdpCallMessage() {
    }

    @Override
    public MessageType getType() {
        return MessageType.UDP_CALL;
    }

    @Override
    public void writeTo(OutputStream output) {
        byte[] data = new byte[2];
        data[0] = 'M';
        data[1] = 'U';
        try {
            output.write(data);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets checked exceptions such as IOException pass without being declared.
        throw (T) thrown;
    }
}
