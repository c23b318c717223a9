package com.teltelin.comm.message;

import com.teltelin.UserId;

/**
 * The server added a user to the buddy list: service (1), id length (1), id.
 */
public final class AddUserSuccessMessage extends Message2 {
    private final UserId userId;

    public AddUserSuccessMessage(byte[] payload) {
        userId = new UserId(payload, 0);
    }

    public UserId getUserId() {
        return userId;
    }

    @Override
    public MessageType getType() {
        return MessageType.ADD_USER_SUCCESS;
    }
}
