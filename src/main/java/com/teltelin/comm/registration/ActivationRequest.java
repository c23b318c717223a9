/*
 * Sends the activation step: body packs the validation code, user, device and credential fields
 * into JSON, and send posts it to the "activate" path and wraps the status and answer in an
 * ActivationResponse.
 */
package com.teltelin.comm.registration;

import com.teltelin.comm.transport.Transport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates a registration with the validation code the user got (path "activate").
 */
public final class ActivationRequest {

    public static ActivationResponse send(String code, String userId, long createDate, String deviceId, String userName,
            String password) {
        // Transport.post always fills this one-slot array, with an empty or error object on
        // failure, so answer[0] is never null here.
        JSONObject[] answer = new JSONObject[1];
        int status = Transport.post("activate", body(code, userId, createDate, deviceId, userName, password), answer);
        return new ActivationResponse(status, answer[0]);
    }

    static JSONObject body(String code, String userId, long createDate, String deviceId, String userName, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code).put("userId", userId).put("createDate", createDate).put("deviceId", deviceId)
                    .put("userName", userName).put("password", password);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }
}
