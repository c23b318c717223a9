/*
 * Turns a user access token reply into a KandyAccessTokenResponse and hands it to the listener
 * given at construction.
 */
package com.ixroto.kandy.core.services.signup.cb;

import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.signup.model.KandyAccessTokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyUserLevelAccessTokenResponseHandler extends KandyBaseResponseHandler {

    public KandyUserLevelAccessTokenResponseHandler(KandyAccessTokenResponseListner listner) {
        super(listner);
    }

    @Override
    public void parseResponse(JSONObject result) {

        try {

            // A reply without user_access_token makes getString throw, so the catch reports
            // failure code 501 and the success method is not called.
            String userAccessToken = result.getString("user_access_token");
            KandyAccessTokenResponse response = new KandyAccessTokenResponse(userAccessToken);

            ((KandyAccessTokenResponseListner)mListner).onRequestSuccess(response);
        }
        catch (JSONException e) {
            onResponseFailed(501, e.getLocalizedMessage());
        }
    }
}
