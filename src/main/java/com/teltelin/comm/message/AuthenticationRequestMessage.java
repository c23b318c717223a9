package com.teltelin.comm.message;

public final class AuthenticationRequestMessage extends Message2 {

    private String login;
    private String token;

    public AuthenticationRequestMessage(String loginLine) {
        // The login starts at index 8 and ends at the last "?+;?" separator; the token follows it.
        int meta_data_offset = 8;
        int lastIndex = loginLine.lastIndexOf("?+;?");
        login = loginLine.substring(meta_data_offset, lastIndex);
        token = loginLine.substring(lastIndex + 4);
    }

    @Override
    public final MessageType getType() {
        return MessageType.AUTHENTICATION_REQUEST;
    }

    public final String getLogin() {
        return login;
    }

    public final String getToken() {
        return token;
    }
}
