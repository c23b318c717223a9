/*
 * Turns the JSON body of a connect response into one KandyConnectData and passes it to the
 * ConnectCoreResponseListener given to the constructor. parseResponse first stores the server
 * timestamp in the core session. It then runs four parsers over the same top-level object: the
 * domain and user parsers here, and the static Spidr and push configuration parsers of the sibling
 * handlers. Every key is read in its own try block, so a missing key only logs a warning and
 * leaves that field unset; only a null body is reported as failure, with code 501.
 */
package com.ixroto.kandy.core.services.registration.cb;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.registration.model.KandyConnectData;
import com.ixroto.kandy.core.services.registration.model.KandyWebSocketConfigurationData;
import com.ixroto.kandy.core.services.registration.model.SpidrConfigurationData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connect Response Handler
 */
public class ConncetResponseHandler extends KandyBaseResponseHandler {

    private static final String TAG = ConncetResponseHandler.class.getSimpleName();

    public ConncetResponseHandler(ConnectCoreResponseListener connectCoreResponseListener) {
        super(connectCoreResponseListener);
    }

    /**
     * Parse Kandy Domain Data.
     *
     * @param data The Data to that need to be parset.
     * @return KandyDomain.
     */
    public static KandyDomain parseDomainData(JSONObject data) {
        KandyDomain ret = null;

        KandyLog.d(TAG, "parseDomainData: data: " + data);

        // A null object yields null. Any other object yields a new KandyDomain even when neither
        // key is present, so a non-null result does not mean the domain data was there.
        if (data == null) {
            KandyLog.w(TAG, "parseDomainData:  empty data");
            ret = null;
        } else {

            ret = new KandyDomain();

            //domain_name
            try {
                // getString throws when the key is absent, which skips only the name; the token
                // below is still tried in its own block.
                String domainName = data.getString("domain_name");
                ret.setName(domainName);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());
            }

            //domain_access_token
            try {
                String domainAccessToken = data.getString("domain_access_token");
                ret.setAccessToken(domainAccessToken);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());
            }

        }

        return ret;
    }

    /**
     * Parse KandyUser Data.
     *
     * @param data The Data to that need to be parset.
     * @return KandyUser.
     */
    public static KandyUser parseUserData(JSONObject data) {
        KandyUser ret = null;

        KandyLog.d(TAG, "parseUserData: data: " + data);

        // Same contract as parseDomainData: null only for null input, otherwise a KandyUser with
        // whichever of the five keys were readable. For example, an object with only user_id gives
        // a user with just that field set.
        if (data == null) {
            KandyLog.w(TAG, "parseUserData:  empty data");
            ret = null;
        } else {

            ret = new KandyUser();

            //device_id
            try {
                String deviceId = data.getString("device_id");
                ret.setKandyDeviceId(deviceId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
            }

            //user_access_token
            try {
                String userToken = data.getString("user_access_token");
                ret.setAccessToken(userToken);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
            }

            //user_id
            try {
                String userId = data.getString("user_id");
                ret.setUser(userId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
            }
            try {

                // full_user_id feeds setUserId, while the plain user_id above feeds setUser; keep
                // each key paired with its setter as written.
                String userName = data.getString("full_user_id");
                ret.setUserId(userName);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
            }
            try {
                String userPass = data.getString("user_password");
                ret.setPassword(userPass);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
            }

        }
        return ret;
    }

    @Override
    public void parseResponse(JSONObject result) {
        KandyLog.d(TAG, "parseResponse: result: " + result);

        // A null body is the only failure case; it reports 501 and no success callback follows.
        if (result == null) {
            onResponseFailed(501, " empty response");
        } else {
            //server_timestamp
            long serverTs;
            try {
                // The timestamp is stored before any other parsing. If the key is missing or not a
                // number, the session keeps its previous timestamp and parsing continues.
                serverTs = result.getLong("server_timestamp");

                KandyCore.getInstance().getSession().setServerTimestamp(serverTs);

            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // Domain and user are never null here because result is non-null. The Spidr and push
            // parsers return null when their nested sections are missing, and those nulls go into
            // connectData unchanged, so the listener must handle absent sections.
            KandyDomain domain = parseDomainData(result);
            KandyUser user = parseUserData(result);
            SpidrConfigurationData SpidrConfigurationData = SpidrConfigurationResponseHandler.parseSpidrConfiguration(result);
            KandyWebSocketConfigurationData kandyWebSocketConfigurationData = KandyWebSocketConfigurationResponseHandler
                    .parseKandyWebSocketConfiguration(result);

            KandyConnectData connectData = new KandyConnectData();
            connectData.setKandyDomain(domain);
            connectData.setKandyUser(user);
            connectData.setsPiDRConfigurationData(SpidrConfigurationData);
            connectData.setKandyWebSocketConfigurationData(kandyWebSocketConfigurationData);
            //call callback
            ((ConnectCoreResponseListener) mListner).onRequestSuccess(connectData);
        }
    }
}
