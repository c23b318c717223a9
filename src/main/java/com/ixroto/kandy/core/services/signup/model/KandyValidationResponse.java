/*
 * Carries validated user data to the client through IKandyValidationResponse getters.
 */
package com.ixroto.kandy.core.services.signup.model;

import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;

public class KandyValidationResponse implements IKandyValidationResponse {

    private String mDeviceID;

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    /**
     * Returns the value set by setAccessToken; unlike the getters below it does not override an
     * interface method.
     */
    public String getUserAccessToken() {
        return mUserAccessToken;
    }

    @Override
    public String getDomainName() {
        return mDomainName;
    }

    /**
     * Returns the full user id set through setUserId, while getUser below returns the short user
     * id held in mUserId and set through setUser.
     */
    @Override
    public String getUserId() {
        return mFullUserId;
    }

    @Override
    public String getUser() {
        return mUserId;
    }

    @Override
    public String getUserPassword() {
        return mUserPassword;
    }

    public void setAccessToken(String accessToken) {
        this.mUserAccessToken = accessToken;
    }

    public void setUserId(String userId) {
        this.mFullUserId = userId;
    }

    public void setUser(String user) {
        this.mUserId = user;
    }

    public void setPassword(String password) {
        this.mUserPassword = password;
    }

    public void setDomainName(String domainName) {
        this.mDomainName = domainName;
    }

    /**
     * Backing fields for the setters above; each stays null until its setter runs.
     */
    private String mUserAccessToken;
    private String mDomainName;
    private String mFullUserId;
    private String mUserId;
    private String mUserPassword;
}
