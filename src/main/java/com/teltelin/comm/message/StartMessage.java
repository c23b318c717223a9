package com.teltelin.comm.message;

import java.io.OutputStream;

/**
 * The client's first frame on a new connection: 'Z' 'S', LE16 length, protocol version and the
 * connection kind (main or push). The server answers with the test message.
 */
public final class StartMessage extends Message2 {
    public static final byte VERSION = 1;
    public static final byte MAIN = 0;
    public static final byte PUSH = 1;

    private final byte kind;

    public StartMessage(byte kind) {
        this.kind = kind;
    }

    @Override
    public MessageType getType() {
        return MessageType.CLIENT_START;
    }

    @Override
    public void writeTo(OutputStream stream) {
        try {
            stream.write(new byte[] { 'Z', 'S', 2, 0, VERSION, kind });
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
