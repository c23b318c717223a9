/*
 * Reads the nested push_configuration object of a JSON response into
 * KandyWebSocketConfigurationData. The static parser is shared with the connect handler.
 * parseResponse wraps it and reports to a KandyWebSocketConfigurationResponseListener, treating a
 * null body or a missing section as failure with code 501. Every callback here is guarded by a
 * null check on mListner, so when it is null the response is parsed but nothing is reported.
 */
package com.ixroto.kandy.core.services.registration.cb;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.registration.model.KandyWebSocketConfigurationData;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyWebSocketConfigurationResponseHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyWebSocketConfigurationResponseHandler.class.getSimpleName();

    public KandyWebSocketConfigurationResponseHandler(KandyWebSocketConfigurationResponseListener webSocketConfigurationResponseListener) {
        super(webSocketConfigurationResponseListener);
    }

    /**
     * Parse connect response to get the KandyWebSockConfiguration.
     *
     * @param data Json Data to be parsed.
     * @return KandyWebSocketConfigurationData. the parsed Data.
     */
    public static KandyWebSocketConfigurationData parseKandyWebSocketConfiguration(JSONObject data) {
        // Ret stays null in exactly three cases: null input, no push_configuration key, or a value
        // that is not a JSON object. Every other path returns a populated object.
        KandyWebSocketConfigurationData Ret = null;
        KandyLog.d(TAG, "parseKandyWebSocketConfiguration: data: " + data);

        if (data == null) {
            KandyLog.w(TAG, "parseKandyWebSocketConfiguration:  empty data");
        } else {

            JSONObject kandyWebSock = null;
            //push_configuration
            if (data.has("push_configuration")) {
                try {
                    kandyWebSock = data
                            .getJSONObject("push_configuration");

                } catch (JSONException e) {
                    KandyLog.e(TAG,
                            "parseResponse:  missing push_configuration in JSON response");
                    return Ret;
                }
            } else {
                KandyLog.e(TAG,
                        "parseResponse:  missing push_configuration in JSON response");
                return Ret;
            }

            // From here an object is always returned, even if every inner key is missing, and one
            // bad value leaves only that field unset. Example: {"push_configuration":
            // {"is_enabled": true}} gives data with enabled true and the rest unset, which
            // parseResponse still reports as success.
            Ret = new KandyWebSocketConfigurationData();
            //is_enabled
            try {
                Ret.setEnabled(kandyWebSock.getBoolean("is_enabled"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            //data_server_url
            try {
                Ret.setHost(kandyWebSock.getString("data_server_url"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            //data_server_port
            try {
                Ret.setPort(kandyWebSock.getInt("data_server_port"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            //keep_alive_interval_max
            try {
                Ret.setKeepAliveIntervalMax(kandyWebSock.getInt("keep_alive_interval_max"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            //keep_alive_interval_min
            try {
                // Minimum and maximum intervals are read independently; nothing checks that the
                // minimum is not greater than the maximum.
                Ret.setKeepAliveIntervalMin(kandyWebSock.getInt("keep_alive_interval_min"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            //reconnection_interval_max
            try {
                Ret.setReconnectionIntervalMax(kandyWebSock.getInt("reconnection_interval_max"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            //reconnection_interval_min
            try {
                Ret.setReconnectionIntervalMin(kandyWebSock.getInt("reconnection_interval_min"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            //is_secure
            try {
                Ret.setSecure(kandyWebSock.getBoolean("is_secure"));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }


        }

        return Ret;
    }

    @Override
    public void parseResponse(JSONObject result) {

        // A null body is a failure, reported only when a listener is present.
        if (result == null) {
            KandyLog.e(TAG, "parseResponse:  empty response");
            if (mListner != null) {
                onResponseFailed(501, " empty response");
            }
        } else {
            KandyWebSocketConfigurationData parsedData = null;

            parsedData = parseKandyWebSocketConfiguration(result);

            // result is non-null here, so a null parse means push_configuration was missing or not
            // an object.
            if (parsedData == null) {
                KandyLog.e(TAG, "parseResponse:  missing essential data in JSON response");
                if (mListner != null) {
                    onResponseFailed(501, " missing essential data in JSON response");
                }
            } else if(mListner != null){
                ((KandyWebSocketConfigurationResponseListener) mListner).onRequestSuccess(parsedData);
            }
        }
    }
}
