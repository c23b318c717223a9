/*
 * Collects a user's registration details and serialises them to a JSONObject with snake_case keys.
 * toJSON writes the password, country code, first name, last name and email. The phone number has
 * a getter and setter but is not written.
 */
package com.ixroto.kandy.core.common;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyUserParams {

    private static final String TAG = KandyUserParams.class.getSimpleName();

    private String mCountryCode;
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mPass;
    private String mPhoneNumber;

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPassword() {
        return mPass;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setPassword(String password) {
        mPass = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * Each put has its own try block, so a failure on one field is logged and the remaining fields
     * are still written. With org.json, putting a null value removes the key, so unset fields are
     * absent from the output rather than present as null.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_password", mPass);
        } catch (JSONException e) {
            KandyLog.e(TAG, e.getMessage());
        }
        try {
            jsonObject.put("user_country_code", mCountryCode);
        } catch (JSONException e) {
            KandyLog.e(TAG, e.getMessage());
        }
        try {
            jsonObject.put("user_first_name", mFirstName);
        } catch (JSONException e) {
            KandyLog.e(TAG, e.getMessage());
        }
        try {
            jsonObject.put("user_last_name", mLastName);
        } catch (JSONException e) {
            KandyLog.e(TAG, e.getMessage());
        }
        try {
            jsonObject.put("user_email", mEmail);
        } catch (JSONException e) {
            KandyLog.e(TAG, e.getMessage());
        }
        return jsonObject;
    }
}
