/*
 * Holds one device's id and display name, filled through setters by the device profile response
 * parser; either field stays null when the server entry lacks it.
 */
package com.ixroto.kandy.core.services.profile.model;

import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;

public class KandyDeviceProfile implements IKandyDeviceProfile {

    private String mKandyDeviceId;
    private String mDeviceDisplayName;

    @Override public String getDeviceDisplayName() {
        return mDeviceDisplayName;
    }

    @Override public String getKandyDeviceId() {
        return mKandyDeviceId;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        mDeviceDisplayName = deviceDisplayName;
    }

    public void setKandyDeviceId(String deviceId) {
        mKandyDeviceId = deviceId;
    }
}
