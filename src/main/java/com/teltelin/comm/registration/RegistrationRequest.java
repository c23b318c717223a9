/*
 * Starts registration of a phone number: send puts the delivery method's name and the number,
 * device and app fields into JSON, posts it to the "phone" path and wraps the result in a
 * RegistrationResponse.
 */
package com.teltelin.comm.registration;

import com.teltelin.comm.transport.Transport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a phone number (path "phone"); the service sends a validation code the chosen way.
 */
public final class RegistrationRequest {

    public static RegistrationResponse send(ValidationCodeMethod method, String number, String countryCode, String deviceId,
            String model, String appVersion, String appTypeId) {
        JSONObject body = new JSONObject();
        try {
            body.put("method", method.getName()).put("number", number).put("countryCode", countryCode).put("deviceId", deviceId)
                    .put("model", model).put("appVersion", appVersion).put("appTypeId", appTypeId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        JSONObject[] answer = new JSONObject[1];
        int status = Transport.post("phone", body, answer);
        // RegistrationResponse treats both 200 and 201 as success when the answer has no
        // errorCode.
        return new RegistrationResponse(status, answer[0]);
    }
}
