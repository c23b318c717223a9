package com.teltelin.call;

import com.teltelin.UserId;

/**
 * A user a call is placed to. Serialized as the caller is in near-end ringing: a 2-byte
 * little-endian length, then the service byte and the id.
 */
public final class Destination {
    private final UserId userId;

    public Destination(UserId userId) {
        this.userId = userId;
    }

    public final UserId getUserId() {
        return userId;
    }

    public final byte[] serialize() {
        byte[] id = userId.getId().getBytes();
        int length = id.length + 1;
        byte[] buffer = new byte[2 + length];
        buffer[0] = (byte) (length & 0xFF);
        buffer[1] = (byte) ((length >> 8) & 0xFF);
        buffer[2] = userId.getServiceId().getCode();
        System.arraycopy(id, 0, buffer, 3, id.length);
        return buffer;
    }

    @Override
    public final String toString() {
        return "Destination [" + userId + "]";
    }
}
