/*
 * Reads an activation answer into public fields once, at construction; the HTTP status stays
 * private and read-only.
 */
package com.teltelin.comm.registration;

import org.json.JSONObject;

/**
 * The answer to an activation: the user's id and password once the code was right.
 */
public final class ActivationResponse {
    private final int statusCode;
    public int errorCode;
    public String userId;
    public String password;
    public String activationData;
    public String activationDetails;

    ActivationResponse(int statusCode, JSONObject json) {
        this.statusCode = statusCode;
        // Only status 200 defaults to success; a failed post (status -1) gives 1 unless the answer
        // carries its own errorCode.
        errorCode = json.optInt("errorCode", statusCode == 200 ? 0 : 1);
        userId = json.optString("userId", null);
        password = json.optString("password", null);
        activationData = json.optString("activationData", null);
        activationDetails = json.optString("activationDetails", null);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
