/*
 * Turns a domain access token reply into a KandyAccessTokenResponse and hands it to the listener
 * given at construction.
 */
package com.ixroto.kandy.core.services.signup.cb;

import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.signup.model.KandyAccessTokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyDomainLevelAccessTokenResponseHandler extends KandyBaseResponseHandler {

    public KandyDomainLevelAccessTokenResponseHandler(KandyAccessTokenResponseListner listner) {
        super(listner);
    }

    @Override
    public void parseResponse(JSONObject result) {

        try {

            // getString throws when the key is absent, which lands in the catch block and reports
            // failure code 501 instead of success.
            String domainAccessToken = result.getString("domain_access_token");
            KandyAccessTokenResponse response = new KandyAccessTokenResponse(domainAccessToken);

            ((KandyAccessTokenResponseListner)mListner).onRequestSuccess(response);
        }
        catch (JSONException e) {
            onResponseFailed(501, e.getLocalizedMessage());
        }
    }
}
