/*
 * Decodes a contact's short profile payload into its UserId and name, both in the constructor. The
 * layout matches the mood frame, except that the text is the name.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;
import com.teltelin.util.ByteDecoder;

/**
 * A contact's short profile ('u' 1): service (1), id length (1), id, name length (1), name.
 */
public final class ShortProfileResponseMessage extends Message2 {
    private final UserId userId;
    private final String name;

    public ShortProfileResponseMessage(byte[] payload) {
        userId = new UserId(payload, 0);
        // index is the name's length byte after the id. An id length of 6 puts it at 8 and the
        // name at 9.
        int index = 2 + (payload[1] & 0xFF);
        name = ByteDecoder.decode(payload, index + 1, payload[index] & 0xFF).toString();
    }

    public UserId getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    @Override
    public MessageType getType() {
        return MessageType.CONTACT_SHORT_PROFILE;
    }
}
