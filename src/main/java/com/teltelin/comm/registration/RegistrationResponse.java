package com.teltelin.comm.registration;

import org.json.JSONObject;

/**
 * The answer to a registration or activation: the HTTP status, or an error code set by the
 * service or by the client's own checks, and what the service gave.
 */
public final class RegistrationResponse {
    private int statusCode;
    public int errorCode;
    public String deviceId;
    public long createDate;
    public String userId;
    public String password;
    public String sessionToken;
    public String sessionSecret;
    public int validationInfo;

    public RegistrationResponse() {
    }

    RegistrationResponse(int statusCode, JSONObject json) {
        this.statusCode = statusCode;
        errorCode = json.optInt("errorCode", statusCode == 200 || statusCode == 201 ? 0 : 1);
        deviceId = json.optString("deviceId", null);
        createDate = json.optLong("createDate");
        userId = json.optString("userId", null);
        password = json.optString("password", null);
        sessionToken = json.optString("sessionToken", null);
        sessionSecret = json.optString("sessionSecret", null);
        validationInfo = json.optInt("validationInfo");
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Marks the response failed with the given error code. */
    public void setError(int errorCode) {
        this.errorCode = errorCode;
        statusCode = 0;
    }
}
