/*
 * Checks a phone number before it is registered: validate packs the number, country code, app type
 * and device id into JSON, posts it to "validate" and returns the status and answer as a
 * ValidationResponse.
 */
package com.teltelin.comm.registration;

import com.teltelin.comm.transport.Transport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the registration service about a phone number (path "validate").
 */
public final class NumberValidator {

    public static ValidationResponse validate(String number, String countryCode, String appTypeId, String deviceId) {
        JSONObject body = new JSONObject();
        try {
            body.put("number", number).put("countryCode", countryCode).put("appTypeId", appTypeId).put("deviceId", deviceId);
        } catch (JSONException e) {
            // Any JSON failure while building the body surfaces as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        JSONObject[] answer = new JSONObject[1];
        int status = Transport.post("validate", body, answer);
        return new ValidationResponse(status, answer[0]);
    }
}
