package com.teltelin.comm.registration;

import com.teltelin.comm.transport.Transport;

import org.json.JSONObject;

/**
 * Activation as the automatic (SMS) validation sends it: the same request, answered as a
 * registration response.
 */
public final class ActivationApi {

    public static RegistrationResponse activate(String code, String userId, long createDate, String deviceId, String userName,
            String password) {
        JSONObject[] answer = new JSONObject[1];
        int status = Transport.post("activate", ActivationRequest.body(code, userId, createDate, deviceId, userName, password), answer);
        return new RegistrationResponse(status, answer[0]);
    }
}
