package com.teltelin.comm.account;

import com.teltelin.comm.transport.Transport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deactivates the user's account at the registration service (path "deactivate").
 */
public final class DeactivationClient {

    /** Returns the service's HTTP status, -1 when it cannot be reached. */
    public static Integer deactivate(String userName, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("userName", userName).put("password", password);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return Transport.post("deactivate", body, new JSONObject[1]);
    }
}
