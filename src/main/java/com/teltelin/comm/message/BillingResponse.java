/*
 * Parses a billing answer by walking the payload with a running index: status byte, login flag,
 * then two length-prefixed strings.
 */
package com.teltelin.comm.message;

import com.teltelin.util.ByteDecoder;

/**
 * The answer to a billing registration ('#' 'R'):
 * BillingStatus (1), logged in (1), user length (1), user, password length (1), password.
 */
public final class BillingResponse extends Message2 {
    private final BillingStatus status;
    private final boolean loggedIn;
    private final String username;
    private final String password;

    public BillingResponse(byte[] payload) {
        // Codes that match no status map to SERVER_ERROR rather than null.
        status = BillingStatus.fromCode(payload[0]);
        loggedIn = payload[1] != 0;
        int index = 2;
        // Decoding starts one past the length byte; the length is read unsigned.
        username = ByteDecoder.decode(payload, index + 1, payload[index] & 0xFF).toString();
        // Moves past the length byte and the user bytes: a 4-byte user moves index from 2 to 7,
        // where the password length is.
        index += 1 + (payload[index] & 0xFF);
        password = ByteDecoder.decode(payload, index + 1, payload[index] & 0xFF).toString();
    }

    public BillingStatus getStatus() {
        return status;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public MessageType getType() {
        return MessageType.EXTERNAL_BILLING_REGISTRATION_RESPONSE_MESSAGE;
    }
}
