/*
 * Decodes a contact mood payload into the contact's UserId and mood text, both read in the
 * constructor.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;
import com.teltelin.util.ByteDecoder;

/**
 * A contact's new mood ('u' 8): service (1), id length (1), id, mood length (1), mood.
 */
public final class ProfileUpdateMessage extends Message2 {
    private final UserId userId;
    private final String mood;

    public ProfileUpdateMessage(byte[] payload) {
        userId = new UserId(payload, 0);
        // index points at the mood's length byte just past the id. With an id length of 4 it is 6,
        // so the mood text starts at byte 7.
        int index = 2 + (payload[1] & 0xFF);
        mood = ByteDecoder.decode(payload, index + 1, payload[index] & 0xFF).toString();
    }

    public UserId getUserId() {
        return userId;
    }

    public String getMood() {
        return mood;
    }

    @Override
    public MessageType getType() {
        return MessageType.CONTACT_MOOD_MESSAGE;
    }
}
