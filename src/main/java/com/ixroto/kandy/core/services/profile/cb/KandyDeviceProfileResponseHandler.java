/*
 * Turns a device list reply into device profile objects and hands them to the listener given at
 * construction, which the base class keeps as mListner. parseResponse reports failure with code
 * 501 when the reply or its "devices" array is absent. Otherwise it builds one KandyDeviceProfile
 * per readable array entry and ends in onRequestSuccess, even when the list is empty.
 */
package com.ixroto.kandy.core.services.profile.cb;

import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.profile.model.KandyDeviceProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyDeviceProfileResponseHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyDeviceProfileResponseHandler.class.getSimpleName();

	/**
	 * The listener must be a KandyDeviceProfileResponseListener, since parseResponse casts
	 * mListner to that type before calling onRequestSuccess.
	 */
	public KandyDeviceProfileResponseHandler(KandyDeviceProfileResponseListener listner) {
		super(listner);
	}

	/**
	 * Missing fields inside an entry do not fail the request: each one is logged and left null, so
	 * callers can receive profiles with a null id or display name.
	 */
	@Override public void parseResponse(JSONObject result) {
        // Verify
        if (result == null) {
            onResponseFailed(501,
                    " empty response");
        } else {
            JSONArray jsonDeviceInfoArray = null;
            try {
                // getJSONArray throws when the key is missing or is not an array, so a null
                // variable below means that exception was caught and logged.
                jsonDeviceInfoArray = result.getJSONArray("devices");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
            }
            if ( jsonDeviceInfoArray == null) {
                onResponseFailed(501,
                        " empty response");
            } else {
                // Capacity is the entry count, but skipped entries make the final list shorter;
                // for [{"id":"a","displayName":"Phone"}, 5] the number 5 is not an object, so only
                // one profile is returned.
                ArrayList<IKandyDeviceProfile> profiles = new ArrayList<IKandyDeviceProfile>(jsonDeviceInfoArray.length());

                for (int i = 0; i < jsonDeviceInfoArray.length(); i++) {
                    JSONObject deviceJSONObj = null;
                    try {
                        deviceJSONObj = jsonDeviceInfoArray.getJSONObject(i);
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
                    }
                    if (deviceJSONObj == null) {
                        KandyLog.w(TAG, "parseResponse: deviceJSONObj is null");
                        continue;
                    } else {
                        String deviceId  = null;
                        try {
                            deviceId = deviceJSONObj.getString("id");
                        } catch (JSONException e) {
                            KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
                        }
                        String deviceDisplayName = null;
                        try {
                            deviceDisplayName = deviceJSONObj.getString("displayName");
                        } catch (JSONException e) {
                            KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
                        }
                        KandyDeviceProfile kandyDeviceProfile = new KandyDeviceProfile();
                        kandyDeviceProfile.setKandyDeviceId(deviceId);
                        kandyDeviceProfile.setDeviceDisplayName(deviceDisplayName);
                        profiles.add(kandyDeviceProfile);
                    }
                }

                ((KandyDeviceProfileResponseListener)mListner).onRequestSuccess(profiles);
            }
        }
	}
}
