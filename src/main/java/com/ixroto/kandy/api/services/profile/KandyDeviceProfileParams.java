package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.core.services.base.KandyBaseParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of this device as the user names it; name and family are filled from the device.
 */
public class KandyDeviceProfileParams extends KandyBaseParams {

    private String mDeviceDisplayName;
    private String mDeviceName;
    private String mDeviceFamily;

    public KandyDeviceProfileParams(String deviceDisplayName) {
        mDeviceDisplayName = deviceDisplayName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceFamily(String deviceFamily) {
        mDeviceFamily = deviceFamily;
    }

    /**
     * @return {displayName, deviceName, deviceFamily}
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("displayName", mDeviceDisplayName);
            json.put("deviceName", mDeviceName);
            json.put("deviceFamily", mDeviceFamily);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
