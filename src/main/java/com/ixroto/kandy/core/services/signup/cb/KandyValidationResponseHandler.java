/*
 * Parses a validation reply, stores device, token and identity data on the core session user and
 * domain, then reports the same values to the validation listener in a KandyValidationResponse.
 * Unlike provisioning parsing, all six fields are required together.
 */
package com.ixroto.kandy.core.services.signup.cb;

import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.signup.model.KandyValidationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyValidationResponseHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyValidationResponseHandler.class.getSimpleName();

    public KandyValidationResponseHandler(KandyValidationResponseListener listner){
        super(listner);
    }

    @Override
    public void parseResponse(JSONObject result) {

        // Logs only whether a reply arrived, not its contents, which include a password and a
        // token.
        KandyLog.d(TAG, "parseResponse: result received: " + (result != null));

        if (result == null) {
            onResponseFailed(501, " empty response");
            return;
        }

        String accessToken = null;
        String deviceId = null;
        String user = null;
        String userId = null;
        String password = null;
        String domainName = null;

        // A single try block makes the update all-or-nothing: any missing key throws before the
        // session is touched, and the catch reports 501.
        try {
            accessToken = result.getString("user_access_token");
            deviceId = result.getString("device_id");
            userId = result.getString("full_user_id");
            user = result.getString("user_id");
            password = result.getString("user_password");
            domainName = result.getString("domain_name");

            KandyUser user1 = KandyCore.getInstance().getSession().getKandyUser();
            // The session user gets the device id, token, both identifiers and the password; the
            // domain name goes to the session domain.
            user1.setKandyDeviceId(deviceId);
            user1.setAccessToken(accessToken);
            user1.setUserId(userId);
            user1.setUser(user);
            user1.setPassword(password);
            KandyCore.getInstance().getSession().getKandyDomain().setName(domainName);

            // The listener receives these values in its own response object, in addition to the
            // session update above.
            KandyValidationResponse response = new KandyValidationResponse();
            response.setDeviceID(deviceId);
            response.setAccessToken(accessToken);
            response.setUserId(userId);
            response.setUser(user);
            response.setPassword(password);
            response.setDomainName(domainName);

            /** Notify the client **/
            ((KandyValidationResponseListener)mListner).onRequestSuccess(response);
        }
        catch (JSONException e) {
            onResponseFailed(501, e.getLocalizedMessage());
        }
    }
}
