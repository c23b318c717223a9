/*
 * Sends the start of a handshake: a 'Z','H' header, a two-byte length and the credentials as
 * encoded by the given HandshakeEncoder.
 */
package com.teltelin.comm.message;

import com.teltelin.comm.security.HandshakeEncoder;

import java.io.OutputStream;

public final class HandshakeMessage extends Message2 {
    private String userId;
    private String password;
    private HandshakeEncoder encoder;

    public HandshakeMessage(String uid, String pwd, HandshakeEncoder enc) {
        userId = uid;
        password = pwd;
        encoder = enc;
    }

    @Override
    public MessageType getType() {
        return MessageType.START_HANDSHAKE;
    }

    @Override
    public void writeTo(OutputStream stream) {
        try {
            byte[] data = new byte[4];
            // Encoding runs before any byte is written, so a failing encoder leaves the stream
            // untouched.
            byte[] tmpStart = encoder.encode(userId, password);
            data[0] = 'Z';
            data[1] = 'H';
            // The length goes low byte first at index 2, then high byte at index 3: 300 encoded
            // bytes give 0x2C, 0x01, and lengths above 65535 lose their upper bits.
            data[3] = (byte) ((tmpStart.length >> 8) & 0xFF);//len1
            data[2] = (byte) (tmpStart.length & 0xFF); //len2
            stream.write(data);
            stream.write(tmpStart);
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
