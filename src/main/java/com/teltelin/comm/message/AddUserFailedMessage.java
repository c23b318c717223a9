/*
 * Parses a failed add-user reply into the user id, which UserId reads from offset 0, and the
 * reason text after it.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

/**
 * The server could not add a user: service (1), id length (1), id, reason text.
 */
public final class AddUserFailedMessage extends Message2 {
    private final UserId userId;
    private final String reason;

    public AddUserFailedMessage(byte[] payload) {
        userId = new UserId(payload, 0);
        // Skips the service byte, the length byte and the id: an id of length 5 puts the reason at
        // 7.
        int reasonStart = 2 + (payload[1] & 0xFF);
        // Decodes with the platform default charset.
        reason = new String(payload, reasonStart, payload.length - reasonStart);
    }

    public UserId getUserId() {
        return userId;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public MessageType getType() {
        return MessageType.ADD_USER_FAILED;
    }
}
