/*
 * Parses a provisioning reply, copies its fields into the user held by the core session, sets the
 * session domain name and passes that user to the provisioning listener. Only a null reply or a
 * missing user_data object fails the request; every other field is read in its own try block, so
 * an absent one is logged and left null.
 */
package com.ixroto.kandy.core.services.signup.cb;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyProvisionResponseHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyProvisionResponseHandler.class.getSimpleName();

    public KandyProvisionResponseHandler(KandyProvsionResponseListener listner){
        super(listner);
    }

    @Override
    public void parseResponse(JSONObject result) {

        if(result == null){
            onResponseFailed(501, " empty response");
            return;
        }

        JSONObject userData = null;
        String accessToken = null;
        String user = null;
        String userId = null;
        String password = null;
        String virtualPhoneNumber = null;
        String phoneNumber = null;
        String countryCodee = null;
        String domainName = null;

        try{
            // user_data is mandatory: without it the handler reports 501 below and touches no
            // session state.
            userData = result.getJSONObject("user_data");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        if(userData == null){
            onResponseFailed(501, " empty response");
            return;
        }

        // Identity, token, password and domain fields come from the top-level reply, while phone
        // and country fields come from the nested user_data object.
        try{
            user = result.getString("user_id");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try{
            virtualPhoneNumber = userData.getString("user_virtual_phone_number");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try{
            countryCodee = userData.getString("user_country_code");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try{
            userId = result.getString("full_user_id");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try{
            phoneNumber = userData.getString("user_phone_number");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try{
            accessToken = result.getString("user_access_token");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try{
            domainName = result.getString("domain_name");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try{
            password = result.getString("user_password");
        }catch (JSONException e){
            KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        // Each setter runs even when its value is null, so a field the reply lacked is written as
        // null into the session user, replacing whatever it held.
        KandyUser user1 = KandyCore.getInstance().getSession().getKandyUser();
        // full_user_id goes to setUserId and user_id to setUser, the same pairing the validation
        // handler uses.
        user1.setUserId(userId);
        user1.setUser(user);
        user1.setPassword(password);
        user1.setPhoneNumber(phoneNumber);
        user1.setVirtualPhoneNumber(virtualPhoneNumber);
        user1.setAccessToken(accessToken);
        user1.setCountryCode(countryCodee);
        // The domain name is stored on the session domain rather than on the user, and is null if
        // the reply lacked it.
        KandyCore.getInstance().getSession().getKandyDomain().setName(domainName);

        ((KandyProvsionResponseListener)mListner).onRequestSuccess(user1);
    }
}
