/*
 * Builds the JSON body for the app's HTTP service calls. The constructor fixes the request type
 * and takes the device id as the client id. toJson adds the device model, the OS release, the app
 * type id, and the cached profile's user name and nickname. Subclasses can extend toJson and add
 * their own keys through put.
 */
package com.teltelin.comm;

import android.os.Build;

import com.teltelin.TeltelinApplication;
import com.teltelin.UserProfile;
import com.teltelin.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request to the app's HTTP services: its type (0 registration, 1 validation), the client
 * id (the device id) and the device, and the user the profile cache holds.
 */
public class Request {
    public static final int REGISTRATION = 0;
    public static final int VALIDATION = 1;

    protected final int type;
    protected final String clientId;

    public Request(int type) {
        this.type = type;
        this.clientId = TeltelinApplication.getDeviceId2();
    }

    public final int getType() {
        return type;
    }

    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        put(root, "requestType", type);
        put(root, "clientId", clientId);
        put(root, "deviceModel", Build.MODEL);
        put(root, "osVersion", Build.VERSION.RELEASE);
        put(root, "appTypeId", TeltelinApplication.getAppTypeId());
        // The profile is read on each toJson call, so the body reflects the cached user when it is
        // built, not when the request was constructed.
        UserProfile profile = TeltelinApplication.getInstance().getProfileCache().getProfile();
        put(root, "userName", profile.getUsername());
        put(root, "nickname", profile.getNickname());
        return root;
    }

    /**
     * A JSONException on one key is logged and that key is skipped, so the rest of the body is
     * still built.
     */
    protected final void put(JSONObject root, String key, Object value) {
        try {
            root.put(key, value);
        } catch (JSONException e) {
            Logger.Logger.error("Request: " + key + " " + e);
        }
    }
}
