package com.teltelin.comm.transport;

/**
 * The answer to a registration request: the HTTP result code and the new user's credentials, or
 * the error description.
 */
public final class Response {
    public final int resultCode;
    public String userName;
    public String password;
    public String userId;
    public String token;
    public String errorDescription;

    public Response(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
