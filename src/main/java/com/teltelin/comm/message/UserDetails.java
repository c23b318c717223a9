package com.teltelin.comm.message;

import com.teltelin.UserId;
import com.teltelin.util.ByteDecoder;

/**
 * What the server knows of a user who is not in the address book ('#' 'H', the answer to "is this
 * contact a hint"): service (1), id length (1), id, name length (1), name, phone length (1), phone,
 * address length (1), address.
 */
public class UserDetails extends Message2 {
    private final UserId userId;
    private final String displayName;
    private final String phoneNumber;
    private final String address;

    public UserDetails(byte[] payload) {
        userId = new UserId(payload, 0);
        int index = 2 + (payload[1] & 0xFF);
        displayName = ByteDecoder.decode(payload, index + 1, payload[index] & 0xFF).toString();
        index += 1 + (payload[index] & 0xFF);
        phoneNumber = ByteDecoder.decode(payload, index + 1, payload[index] & 0xFF).toString();
        index += 1 + (payload[index] & 0xFF);
        address = ByteDecoder.decode(payload, index + 1, payload[index] & 0xFF).toString();
    }

    public UserDetails(UserId userId, String displayName, String phoneNumber, String address) {
        this.userId = userId;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.address = address;
    }

    protected UserDetails(UserDetails other) {
        userId = other.userId;
        displayName = other.displayName;
        phoneNumber = other.phoneNumber;
        address = other.address;
    }

    public final UserId getUserId() {
        return userId;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final String getAddress() {
        return address;
    }

    @Override
    public MessageType getType() {
        return MessageType.GET_IS_CONTACT_A_HINT_RESPONSE_MESSAGE;
    }
}
