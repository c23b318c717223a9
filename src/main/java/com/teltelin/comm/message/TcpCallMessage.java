/*
 * Sends the two-byte request 'M','T'.
 */
package com.teltelin.comm.message;

import java.io.OutputStream;

public final class TcpCallMessage extends Message2 {
    @Override
    public MessageType getType() {
        return MessageType.TCP_CALL;
    }

    @Override
    public void writeTo(OutputStream output) {
        byte[] data = new byte[2];

        data[0] = ((byte) 'M');
        data[1] = ((byte) 'T');
        try {
            output.write(data);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable escapes as is, and the
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
        // the path end.
        throw (T) thrown;
    }
}
