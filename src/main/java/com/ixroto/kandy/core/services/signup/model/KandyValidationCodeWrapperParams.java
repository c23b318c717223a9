/*
 * Extends the validation code body with device and phone details: it takes the parent's JSON
 * object and adds device id, family, name, OS version, client software version, country code and
 * phone number.
 */
package com.ixroto.kandy.core.services.signup.model;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyValidationCodeWrapperParams extends KandyValidationCodeParams {

    private static final String TAG = KandyValidationCodeWrapperParams.class.getSimpleName();

    private String mDeviceID;
    private String mDeviceFamily;
    private String mDeviceName;
    private String mDeviceOsVersion;
    /**
     * Stored as an int, so it is written to the JSON body as a number rather than a string.
     */
    private int mClientSwVersion;
    private String mCountryCode;
    private String mMSISDN;

    public static final String DEVICE_NATIVE_ID = "device_native_id";
    public static final String DEVICE_Family = "device_family";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_OS_VERSION = "device_os_version";
    public static final String CLIENT_SW_VERSION = "client_sw_version";


    public KandyValidationCodeWrapperParams(String code, String deviceID, String deviceFamily, String deviceName, int clientSwVersion, String deviceOsVersion, String countryCode, String MSISDN ) {
        super(code);
        mDeviceID = deviceID;
        mDeviceFamily = deviceFamily;
        mDeviceName = deviceName;
        mDeviceOsVersion = deviceOsVersion;
        mClientSwVersion = clientSwVersion;
        mCountryCode = countryCode;
        mMSISDN = MSISDN;
    }

    @Override
    public JSONObject toJSON() {
        // Starting from the parent's object keeps validation_code in the same body as the device
        // fields.
        JSONObject json = super.toJSON();
        try {
            json.put(DEVICE_NATIVE_ID, mDeviceID);
            json.put(DEVICE_Family, mDeviceFamily);
            json.put(DEVICE_NAME, mDeviceName);
            json.put(DEVICE_OS_VERSION, mDeviceOsVersion);
            json.put(CLIENT_SW_VERSION, mClientSwVersion);
            // These two keys are written as literals and match the names the provisioning reply
            // uses inside user_data.
            json.put("user_country_code", mCountryCode);
            json.put("user_phone_number", mMSISDN);

        } catch (JSONException e) {
            // As in the parent, a put failure yields null rather than a partly filled object.
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            return null;
        }
        return json;
    }
}
