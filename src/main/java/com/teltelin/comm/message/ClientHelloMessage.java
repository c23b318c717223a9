package com.teltelin.comm.message;

/**
 * The server's first handshake reply (ZH4): 4, LE16 key length, the server's public key.
 */
public final class ClientHelloMessage extends Message2 {
    private final byte[] serverKey;

    public ClientHelloMessage(byte[] payload) {
        int length = parseInt(payload, 1, 2);
        serverKey = new byte[length];
        System.arraycopy(payload, 3, serverKey, 0, length);
    }

    public byte[] getServerKey() {
        return serverKey;
    }

    @Override
    public MessageType getType() {
        return MessageType.CLIENT_HELLO;
    }
}
