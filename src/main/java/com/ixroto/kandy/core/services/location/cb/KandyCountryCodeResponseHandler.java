/*
 * Turns a JSON reply into a KandyAreaCode and passes it to the country info listener. A null
 * reply, or a reply missing any of the three string fields, goes to onResponseFailed with code 501
 * instead.
 */
package com.ixroto.kandy.core.services.location.cb;

import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.location.model.KandyAreaCode;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyCountryCodeResponseHandler extends KandyBaseResponseHandler {

    public KandyCountryCodeResponseHandler(KandyCountryInfoResponseListener listner) {
        super(listner);
    }

    @Override
    public void parseResponse(JSONObject result) {
        // The return matters: without it the getString calls below would run on a null object.
        if(result == null) {
            onResponseFailed(501, " empty response");

            return;
        }

        KandyAreaCode countryCodeResponse = null;

        try {
            String countryCode = result.getString("countryCode");
            String countryNameShort = result.getString("countryNameShort");
            String countryNameLong = result.getString("countryNameLong");
            countryCodeResponse = new KandyAreaCode(countryCode, countryNameShort, countryNameLong);
            ((KandyCountryInfoResponseListener)mListner).onRequestSuccess(countryCodeResponse);
            
        } catch (JSONException e) {
            onResponseFailed(501, e.getLocalizedMessage());
        }
    }

}
