/*
 * Unpacks the answer to a number check into public fields once, at construction; missing keys fall
 * back to defaults.
 */
package com.teltelin.comm.registration;

import org.json.JSONObject;

/**
 * The registration service's view of a phone number before registering it.
 */
public final class ValidationResponse {
    private final int statusCode;
    public int errorCode;
    public boolean landlineFlowEnabled;
    public String lineType;
    public boolean hasSecondaryNumber;
    public String secondaryNumber;
    public boolean sequenceRequired;
    public boolean sequenceCompleted;
    public boolean sameUser;
    public boolean msisdnExists;

    ValidationResponse(int statusCode, JSONObject json) {
        this.statusCode = statusCode;
        // Only status 200 defaults to errorCode 0; a failed post yields 1 unless the answer gives
        // its own code.
        errorCode = json.optInt("errorCode", statusCode == 200 ? 0 : 1);
        landlineFlowEnabled = json.optBoolean("landlineFlowEnabled");
        // A missing lineType reads as "mobile", and every boolean below reads false when its key
        // is absent, as after a failed post.
        lineType = json.optString("lineType", "mobile");
        hasSecondaryNumber = json.optBoolean("hasSecondaryNumber");
        secondaryNumber = json.optString("secondaryNumber", null);
        sequenceRequired = json.optBoolean("sequenceRequired");
        sequenceCompleted = json.optBoolean("sequenceCompleted");
        sameUser = json.optBoolean("sameUser");
        msisdnExists = json.optBoolean("msisdnExists");
    }

    public int getStatusCode() {
        return statusCode;
    }
}
