/*
 * Reads the user's own nickname from a length-prefixed payload, once, in the constructor.
 */
package com.teltelin.comm.message;

import com.teltelin.util.ByteDecoder;

/**
 * The user's own short profile ('u' 2): nickname length (1), nickname.
 */
public final class ShortSelfProfileMessage extends Message2 {
    private final String nickname;

    public ShortSelfProfileMessage(byte[] payload) {
        // The mask keeps a length byte of 128 to 255 from turning negative.
        nickname = ByteDecoder.decode(payload, 1, payload[0] & 0xFF).toString();
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public MessageType getType() {
        return MessageType.SHORT_SELF_PROFILE;
    }
}
