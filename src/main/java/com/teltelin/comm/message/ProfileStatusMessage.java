/*
 * Decodes a contact status payload into the contact's UserId and its OnlineStatus. Both are read
 * once in the constructor, and the getters only return them.
 */
package com.teltelin.comm.message;

import com.teltelin.OnlineStatus;
import com.teltelin.UserId;

/**
 * A contact's online status ('u' 15): service (1), id length (1), id, OnlineStatus code (1).
 */
public final class ProfileStatusMessage extends Message2 {
    private final UserId userId;
    private final OnlineStatus status;

    public ProfileStatusMessage(byte[] payload) {
        userId = new UserId(payload, 0);
        // The status byte follows the id. With an id length of 5 it sits at 2 + 5 = 7. The mask
        // keeps length bytes above 127 positive.
        status = OnlineStatus.fromCode(payload[2 + (payload[1] & 0xFF)]);
    }

    public UserId getUserId() {
        return userId;
    }

    public OnlineStatus getStatus() {
        return status;
    }

    @Override
    public MessageType getType() {
        return MessageType.CONTACT_STATUS;
    }
}
