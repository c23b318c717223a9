/*
 * Converts the spidr_configuration object of a JSON response into SpidrConfigurationData, turning
 * the preferred audio codec names into CodecSet.AudioCodecType values along the way.
 * parseSpidrConfiguration is static and is also called by the connect handler. parseResponse adds
 * the top-level domain name and access token and wraps everything in a SpidrConfigurationResponse
 * for the SpidrConfigurationResponseListener. Only a null body is reported as failure, with code
 * 501; a body without spidr_configuration still goes to onRequestSuccess, just without
 * configuration data. Each inner key is read in its own try block, so one missing or mistyped
 * value leaves only that field unset.
 */
package com.ixroto.kandy.core.services.registration.cb;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.registration.model.SpidrConfigurationData;
import com.ixroto.kandy.core.services.registration.model.SpidrConfigurationResponse;
import com.ixroto.mobile.api.utilities.CodecSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SpidrConfiguration Response Handler.
 */
public class SpidrConfigurationResponseHandler extends KandyBaseResponseHandler {

    private static final String TAG = SpidrConfigurationResponseHandler.class.getSimpleName();

    public SpidrConfigurationResponseHandler(SpidrConfigurationResponseListener spidrConfigurationResponseListener) {
        super(spidrConfigurationResponseListener);
    }

    /**
     * Parse the Audio Codec list from the Response
     *
     * @param preferredAudioCodecListJson Response from the REST Api.
     * @return CodecSet.AudioCodecType[] the audio codec list.
     */
    public static CodecSet.AudioCodecType[] parseAudioCodecList(JSONArray preferredAudioCodecListJson) throws JSONException {
        // Maps each JSON string onto an AudioCodecType at the same index, ignoring case, so the
        // server's preference order is kept. A null or empty array returns null rather than an
        // empty array. A JSONException from reading an element is not caught here; it propagates
        // to the caller, which in parseSpidrConfiguration drops the whole codec set.
        KandyLog.d(TAG, "parseAudioCodecList: preferredAudioCodecList: " + preferredAudioCodecListJson);

        CodecSet.AudioCodecType[] preferredAudioCodecList = null;

        if (preferredAudioCodecListJson == null || preferredAudioCodecListJson.length() < 1) {
            KandyLog.e(TAG, "parseAudioCodecList:  empty preferredAudioCodecList ");
            preferredAudioCodecList = null;
        } else {
            int size = preferredAudioCodecListJson.length();
            // The result has one slot per JSON element, so its length always equals the input
            // length, including slots that stay null.
            preferredAudioCodecList = new CodecSet.AudioCodecType[size];

            for (int i = 0; i < size; i++) {
                String codec = preferredAudioCodecListJson.getString(i);

                // Empty strings and names other than the six handled ones are not skipped but left
                // as null at their index. For example, ["opus", "AMR", "PCMU"] yields [AC_OPUS,
                // null, AC_PCMU], so users of this array must tolerate null entries.
                if (!TextUtils.isEmpty(codec)) {

                    if (codec.equalsIgnoreCase("OPUS")) {
                        preferredAudioCodecList[i] = CodecSet.AudioCodecType.AC_OPUS;
                    } else if (codec.equalsIgnoreCase("PCMA")) {
                        preferredAudioCodecList[i] = CodecSet.AudioCodecType.AC_PCMA;
                    } else if (codec.equalsIgnoreCase("PCMU")) {
                        preferredAudioCodecList[i] = CodecSet.AudioCodecType.AC_PCMU;
                    } else if (codec.equalsIgnoreCase("ISAC")) {
                        preferredAudioCodecList[i] = CodecSet.AudioCodecType.AC_ISAC;
                    } else if (codec.equalsIgnoreCase("G722")) {
                        preferredAudioCodecList[i] = CodecSet.AudioCodecType.AC_G722;
                    } else if (codec.equalsIgnoreCase("ILBC")) {
                        preferredAudioCodecList[i] = CodecSet.AudioCodecType.AC_ILBC;
                    }

                }
            }
        }

        return preferredAudioCodecList;
    }

    /**
     * Parse spidr Configuration from RestAPI configuration.
     *
     * @param data data to parse.
     * @return SpidrConfigurationData the parsed configuration data.
     */
    public static SpidrConfigurationData parseSpidrConfiguration(JSONObject data) {
        // Returns null for null input, for a missing spidr_configuration key, or when its value is
        // not an object. Otherwise it returns an object even if none of the inner keys could be
        // read.
        SpidrConfigurationData SpidrConfigurationData = null;

        KandyLog.d(TAG, "parseSpidrConfiguration: data: " + data);

        if (data == null) {
            KandyLog.w(TAG, "parseSpidrConfiguration:  empty data");
        } else {

            JSONObject spidrConfiguration = null;
            if (!data.has("spidr_configuration")) {
                KandyLog.w(TAG,
                        "parseSpidrConfiguration:  data not contain spidr_configuration");
            } else {

                // The data object is created before the section is fetched, so the catch must set
                // it back to null to keep the null-on-missing contract.
                SpidrConfigurationData = new SpidrConfigurationData();
                try {
                    spidrConfiguration = data
                            .getJSONObject("spidr_configuration");
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                    KandyLog.w(TAG,
                            "parseResponse:  missing spidrConfiguration in JSON data");
                    SpidrConfigurationData = null;
                    return SpidrConfigurationData;
                }

                //REST_server_address
                try {
                    // Each setter runs only if its getter succeeds; a missing key leaves that
                    // field as the data object was constructed.
                    SpidrConfigurationData.setRestServerAddress(spidrConfiguration
                            .getString("REST_server_address"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //REST_server_port
                try {
                    SpidrConfigurationData.setRestServerPort(spidrConfiguration
                            .getInt("REST_server_port"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //REST_API_version
                try {
                    SpidrConfigurationData.setRestAPIVersion(spidrConfiguration
                            .getString("REST_API_version"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //webSocket_server_address
                try {
                    SpidrConfigurationData.setWebSocketServerAddress(spidrConfiguration
                            .getString("webSocket_server_address"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //webSocket_server_port
                try {
                    SpidrConfigurationData.setWebSocketServerPort(spidrConfiguration
                            .getInt("webSocket_server_port"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //webSocket_secure
                try {
                    SpidrConfigurationData.setWebSocketSecure(spidrConfiguration
                            .getBoolean("webSocket_secure"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //ICE_server_address
                try {
                    // The single ICE address and port are read apart from the ICE_servers list
                    // below. A response may supply either form or both, and each is stored on its
                    // own.
                    SpidrConfigurationData.setIceServerAddress(spidrConfiguration
                            .getString("ICE_server_address"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //ICE_server_port
                try {
                    SpidrConfigurationData.setIceServerPort(spidrConfiguration
                            .getInt("ICE_server_port"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //ICE_servers
                try {
                    // The list is stored only after the whole loop finishes. If the key is
                    // missing, is not an array, or any element cannot be read, the exception skips
                    // setIceMultiServerAddress and no partial list is kept.
                    JSONArray serverarray = spidrConfiguration
                            .getJSONArray("ICE_servers");
                    List<String> arrayList = new ArrayList<String>(
                            serverarray.length());
                    for (int index = 0; index < serverarray.length(); index++) {
                        arrayList.add(serverarray.getString(index));
                    }
                    SpidrConfigurationData
                            .setIceMultiServerAddress(arrayList);
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //subscription_expire_time_seconds
                try {
                    // The value is stored as received, in seconds, with no conversion or range
                    // check.
                    SpidrConfigurationData
                            .setSubscriptionExpireTime(spidrConfiguration
                                    .getInt("subscription_expire_time_seconds"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //REST_protocol
                try {
                    SpidrConfigurationData
                            .setRestProtocol(spidrConfiguration
                                    .getString("REST_protocol"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //server_certificate
                try {
                    SpidrConfigurationData
                            .setServerCertificate(spidrConfiguration
                                    .getString("server_certificate"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //use_DTLS
                try {
                    SpidrConfigurationData.setDTLSEnabled(spidrConfiguration
                            .getBoolean("use_DTLS"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //audit_enable
                try {
                    SpidrConfigurationData.setAuditEnabled(spidrConfiguration
                            .getBoolean("audit_enable"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                //audit_packet_frequency
                try {
                    // audit_packet_frequency is stored whether or not audit_enable is true; the
                    // two keys are read separately.
                    SpidrConfigurationData.setAuditFrequence(spidrConfiguration
                            .getInt("audit_packet_frequency"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }

                CodecSet.AudioCodecType[] preferredAudioCodecList = null;
                try {
                    // getJSONArray throws when the key is missing or not an array, which leaves no
                    // codec set at all. An empty array is different: parseAudioCodecList returns
                    // null, and a CodecSet is still built and stored with a null audio list. The
                    // second constructor argument is always null here.
                    preferredAudioCodecList = parseAudioCodecList(spidrConfiguration
                            .getJSONArray("preferred_audio_codec_list"));

                    CodecSet codecSet = new CodecSet(preferredAudioCodecList,
                            null);

                    SpidrConfigurationData.setPreferredCodecSet(codecSet);
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                
                //disconnect_on_idle
                try {
                	  // disconnect_on_idle and disconnect_timeout_seconds are independent: either
                	  // can be stored without the other, and nothing ties them together.
                	  SpidrConfigurationData.setDisconnectOnIdle(spidrConfiguration
                              .getBoolean("disconnect_on_idle"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
                
                //disconnect_timeout_seconds
                try {
                	SpidrConfigurationData.setDisconnectTimeoutSeconds(spidrConfiguration
                              .getInt("disconnect_timeout_seconds"));
                } catch (JSONException e) {
                    KandyLog.w(TAG,
                            "parseResponse:  " + e.getLocalizedMessage());
                }
            }
        }
        return SpidrConfigurationData;
    }

    @Override
    public void parseResponse(JSONObject result) {
        // A null body is the only failure path, reported with code 501.
        if (result == null) {
            onResponseFailed(501, " empty response");
        } else {
            // Domain name and token come from the top level of the response, outside
            // spidr_configuration. A missing key leaves the variable null, and null is passed to
            // the setter.
            String domainName = null;
            String domainAccessToken = null;

            //domain_name
            try {
                domainName = result.getString("domain_name");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            //domain_access_token
            try {
                domainAccessToken = result.getString("domain_access_token");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            SpidrConfigurationResponse response = new SpidrConfigurationResponse();

            response.setDominAccessToken(domainAccessToken);
            response.setDominName(domainName);

            // A missing section is logged but still treated as success, with no configuration data
            // set on the response.
            if (!result.has("spidr_configuration")) {
                KandyLog.w(TAG,
                        "parseResponse:  missing spidrConfiguration in JSON resnse");
                ((SpidrConfigurationResponseListener) mListner)
                        .onRequestSuccess(response);
            } else {
                // Since the key exists here, parseSpidrConfiguration returns null only when the
                // value is not a JSON object. That null is stored and delivered as a success.
                SpidrConfigurationData parsedData = parseSpidrConfiguration(result);

                response.setConfigurationData(parsedData);
                ((SpidrConfigurationResponseListener) mListner)
                        .onRequestSuccess(response);

            }
        }

    }
}
