/*
 * Serializes a validation code into a request body with one validation_code entry; subclasses add
 * to the object it builds.
 */
package com.ixroto.kandy.core.services.signup.model;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseParams;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyValidationCodeParams extends KandyBaseParams {

    private static final String TAG = KandyValidationCodeParams.class.getSimpleName();

    public static final String VALIDATION_CODE = "validation_code";
    private String mCode;

    public KandyValidationCodeParams(String code){
        mCode = code;
    }

    @Override
    public JSONObject toJSON(){
        JSONObject json  = new JSONObject();
        // A JSONException from put is logged and turns the result into null rather than a partial
        // object, so callers get either a full body or null.
        try {
            json.put(VALIDATION_CODE, mCode);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            return null;
        }
        return json;
    }
}
