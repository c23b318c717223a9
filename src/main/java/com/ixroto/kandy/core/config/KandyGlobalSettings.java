/*
 * Builds a diagnostic snapshot of the SDK's runtime configuration as nested JSON, and holds two
 * process-wide settings: the services host URL and a power-saver flag. One instance is created
 * lazily, and its constructor picks a host URL from the build environment; setters can later
 * replace it. getJsonReport gathers values from the current session's user and domain, from the
 * registration service's settings and from this object's own fields. Each value is put through its
 * own try block, so one failed put drops only that key. getReport renders that report as indented
 * text with obscuring turned off.
 */
package com.ixroto.kandy.core.config;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.providers.spider.services.registration.SpidrRegistrationCoreService;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is per instance, but callers reach it through getInstance, so the host URL and
 * power-saver flag act as shared values.
 */
public class KandyGlobalSettings implements IKandyGlobalSettings {

    private static final String TAG = KandyGlobalSettings.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept from then on; nothing in this class resets
     * it.
     */
    private static KandyGlobalSettings mInstance;
    /**
     * Starts true and changes only through setPowerSaverEnable; the report shows it as
     * power_saver_enabled.
     */
    private boolean mPowerSaverEnable = true;

    /**
     * The URL of Kandy API Host
     */
    public String mKandyServicesURL;

    private KandyGlobalSettings() {
        // Seeds the host from the build environment so getKandyHostURL has a value before
        // setKandyHostURL is ever called; a later setter call replaces it for every reader,
        // including the api_host entry of the report.
        mKandyServicesURL = getKandyServicesURL();

    }

    /**
     * Get an instance of KandyGlobalSettings
     *
     * @return KandyGlobalSettings instance
     */
    public static KandyGlobalSettings getInstance() {
        // Lazy creation: the constructor runs on first access, and each later call returns that
        // same object.
        if (mInstance == null) {
            mInstance = new KandyGlobalSettings();
        }
        return mInstance;
    }

    /**
     * Gets Kandy API information as JSONObject: Kandy REST API version and Kandy REST API host
     *
     * @return Kandy API information as JSONObject
     */
    private JSONObject getKandyAPIInfo() {

        // Produces the kandy_api section with two keys: api_version from the compiled config
        // constant and api_host from getKandyHostURL.
        JSONObject kandyAPI = new JSONObject();

        String kandyRestVersion = KandyConfig.KANDY_REST_API_VERSION;

        // Read through the getter rather than the static URL chooser, so a host set with
        // setKandyHostURL shows up here instead of the build-environment default.
        String kandyAPIHost = getKandyHostURL();
        try {
            kandyAPI.put("api_version", kandyRestVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyAPIInfo:  " + e.getLocalizedMessage(), e);
        }

        // org.json removes the key when put is given a null value, so a null host leaves api_host
        // out of the section instead of storing null.
        try {
            kandyAPI.put("api_host", kandyAPIHost);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyAPIInfo:  " + e.getLocalizedMessage(), e);
        }

        return kandyAPI;
    }

    /**
     * Gets information about Kandy domain as JSONObject: domain name, domain api key and domain api
     * secret
     *
     * @return information about Kandy domain as JSONObject
     */
    private JSONObject getKandyDomain() {
        // Needs a session with a domain, reached afresh through Kandy.getSession() for each value;
        // any of the three keys can be missing from the result, because put with a null value
        // removes the key.
        String kandyApiKey = Kandy.getSession().getKandyDomain().getApiKey();
        String kandyApiSecret = Kandy.getSession().getKandyDomain().getApiSecret();
        String kandyApiName = Kandy.getSession().getKandyDomain().getName();

        JSONObject kandyDomain = new JSONObject();
        try {
            // Separate try blocks keep a failure on one key from skipping the others; the section
            // is returned even if some keys are missing.
            kandyDomain.put("api_key", kandyApiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyDomain:  " + e.getLocalizedMessage(), e);
        }
        try {
            kandyDomain.put("api_secret", kandyApiSecret);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyDomain:  " + e.getLocalizedMessage(), e);
        }
        try {
            kandyDomain.put("name", kandyApiName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyDomain:  " + e.getLocalizedMessage(), e);
        }

        // The secret is stored unmasked here; getJsonReport swaps in the mask afterwards when
        // obscuring is requested.
        return kandyDomain;
    }

    /**
     * Gets Kandy SDK version
     *
     * @return Kandy SDK version
     */
    private String getKandySDKVersion() {
        // A fixed literal that the report shows under kandy_sdk.version; it is not read from any
        // build setting.
        return "1.6.08";
    }

    /**
     * Gets Kandy services URL
     *
     * @return Kandy services URL
     */
    private static String getKandyServicesURL() {
        // Static because the constructor calls it while the instance is still being built; the
        // choice depends only on the compiled build environment constant.
        String kandyServicesUrl;

        switch (KandyConfig.BUILD_ENVIRONMENT) {
            case DEVELOPMENT:
                kandyServicesUrl = "https://dev-api.kandy.io";
                break;
            case PRODUCTION:
                kandyServicesUrl = "https://api.kandy.io";
                break;
            // Any environment other than the two named cases falls back to the same host as
            // DEVELOPMENT, so a new enum value still yields a URL rather than null.
            default:
                kandyServicesUrl = "https://dev-api.kandy.io";
                break;
        }
        return kandyServicesUrl;
    }

    /**
     * Gets information about current user as JSONObject
     *
     * @param obscurePwd Is should obscure password field
     * @return information about Kandy user as JSONObject.
     */
    private JSONObject getKandyUserInfo(boolean obscurePwd) {

        // Each of the four user fields is read from the session's user and replaced with "NA" when
        // null, so all four keys are always present.
        JSONObject jsonResult = new JSONObject();
        String user = Kandy.getSession().getKandyUser().getUser();
        if (user == null) {
            user = "NA";
        }
        String userId = Kandy.getSession().getKandyUser().getUserId();
        if (userId == null) {
            userId = "NA";
        }
        // A non-null password becomes the eight-asterisk mask only when obscurePwd is true and is
        // otherwise kept as is. A null password becomes "NA" either way, so null with obscurePwd
        // true gives "NA", not the mask.
        String userPassword = Kandy.getSession().getKandyUser().getPassword();
        if (userPassword != null) {
            if (obscurePwd) {
                userPassword = "********";
            }
        } else {
            userPassword = "NA";
        }
        String kandyDeviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();
        if (kandyDeviceId == null) {
            kandyDeviceId = "NA";
        }

        // Keys written are user, user_id, password and kandy_device_id, each isolated in its own
        // try block.
        try {
            jsonResult.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }

        try {
            jsonResult.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }

        try {
            jsonResult.put("password", userPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }

        try {
            jsonResult.put("kandy_device_id", kandyDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }

        return jsonResult;
    }

    /**
     * Gets SPiDR SDK Configuration as JSONObject
     *
     * @param obscurePwd Is should obscure password field
     * @return SPiDR SDK Configuration as JSONObject
     */
    private JSONObject getSpidrSDKConfiguration(boolean obscurePwd) {
        // Copies connection and media settings from the registration service's Configuration into
        // a flat object. Every key is written through its own try block, and most text values
        // default to "NA" when the source is null.
        JSONObject spidrInfo = new JSONObject();

        // This chain through KandyCore expects routing, the registration service and its settings
        // all to be set up; no step along it is null-checked here.
        Configuration spidrConfiguration = KandyCore.getInstance().getRouting()
                .getRegistrationService().getSettings().getSpidrConfiguration();
        String userName = spidrConfiguration.getUsername();
        if (userName == null) {
            userName = "NA";
        }
        // Same masking rule as getKandyUserInfo: only a non-null password is masked, and only when
        // obscurePwd is true; null becomes "NA".
        String userPassword = spidrConfiguration.getPassword();
        if (userPassword != null) {
            if (obscurePwd) {
                userPassword = "********";
            }
        } else {
            userPassword = "NA";
        }
        String restServerIp = spidrConfiguration.getRestServerIp();
        if (restServerIp == null) {
            restServerIp = "NA";
        }
        String webSocketServerIp = spidrConfiguration.getWebSocketServerIp();
        if (webSocketServerIp == null) {
            webSocketServerIp = "NA";
        }
        // Ports, flags, audit frequency and tone duration are primitives and are reported as read,
        // with no "NA" substitute.
        int restServerPort = spidrConfiguration.getRestServerPort();
        String videoResolution = "NA";
        // The description is used only when both the resolution and its description are non-null;
        // otherwise video_resolution reads "NA".
        if ((spidrConfiguration.getVideoResolution() != null) && (spidrConfiguration
                .getVideoResolution().getDescription() != null)) {
            videoResolution = spidrConfiguration.getVideoResolution().getDescription();
        }
        int webSocketServerPort = spidrConfiguration.getWebSocketServerPort();

        boolean httpProtocol = spidrConfiguration.getRequestHttpProtocol();
        boolean dtls = spidrConfiguration.isDTLS();
        int subscriptionExpires;
        // A NullPointerException raised while reading the expire time becomes -1, so
        // subscription_expires always gets a number.
        try {
            subscriptionExpires = spidrConfiguration.getSubscriptionExpireTime();
        } catch (NullPointerException e) {
            subscriptionExpires = -1;
        }
        String serverCertificate = "NA";
        // Stored through toString(), so the report shows whatever text the certificate object
        // renders, or "NA" when none is set.
        if (spidrConfiguration.getServerCertificate() != null) {
            serverCertificate = spidrConfiguration.getServerCertificate().toString();
        }
        boolean auditEnable = spidrConfiguration.isAuditEnabled();
        int auditFrequency = spidrConfiguration.getAuditFrequence();
        String orientationMode = "NA";
        if (spidrConfiguration.getOrientationMode() != null) {
            orientationMode = spidrConfiguration.getOrientationMode().name();
        }
        int toneDuration = spidrConfiguration.getDtmfToneDuration();
        String defaultCameraMode = "NA";
        // Maps the integer camera mode to a name: 0 gives CAMERA_FACING_BACK and 1 gives
        // CAMERA_FACING_FRONT. Any other value, such as 2 or -1, leaves "NA".
        int cameraMode = spidrConfiguration.getDefaultCameraMode();
        if (cameraMode == 0) {
            defaultCameraMode = "CAMERA_FACING_BACK";
        } else if (cameraMode == 1) {
            defaultCameraMode = "CAMERA_FACING_FRONT";
        }

        // name() gives the enum constant's identifier; this value is written below under the key
        // connection_type.
        String notificationType = "NA";
        if (spidrConfiguration.getNotificationType() != null) {
            notificationType = spidrConfiguration.getNotificationType().name();
        }

        String subscriptionId = "NA";
        // The subscription ID comes from the registration service singleton rather than from the
        // configuration; getInstance is called once for the null check and again to read the
        // value.
        if (SpidrRegistrationCoreService.getInstance().getSubscriptionID() != null) {
            subscriptionId =
                    SpidrRegistrationCoreService.getInstance().getSubscriptionID();
        }

        String iceServerIp = "";
        String iceServerPort = "";
        String iceServerUri = "";
        if ((iceServerUri != null) && !iceServerUri.isEmpty()) {
            if (iceServerUri.contains(":")) {
                String[] coupleIpPort = iceServerUri.split(":");
                if (coupleIpPort.length >= 1) {
                    iceServerIp = coupleIpPort[0];
                    if (coupleIpPort.length >= 2) {
                        iceServerPort = coupleIpPort[1];
                    }
                }
            } else {
                iceServerIp = iceServerUri;
            }
        } else if (iceServerUri == null) {
            iceServerUri = "NA";
        }

        // A null codec set makes both codec keys carry the fallback text. Otherwise
        // Arrays.toString renders each array, so two audio codecs A and B give "[A, B]", and a
        // null array inside the set gives "null".
        CodecSet codecSet = spidrConfiguration.getPreferredCodecSet();

        String audioCodecList = "USE SPiDER SDK DEFAULTS";
        if (codecSet != null) {
            audioCodecList = Arrays.toString(codecSet.audioCodecs);
        }
        String videoCodecList = "USE SPiDER SDK DEFAULTS";
        if (codecSet != null) {
            videoCodecList = Arrays.toString(codecSet.videoCodecs);
        }
        String localization = "NA";

        try {
            spidrInfo.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("user_password", userPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("rest_server_ip", restServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("rest_server_port", restServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("web_socket_server_ip", webSocketServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("request_protocol_http", httpProtocol);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("web_socket_server_port", webSocketServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            // The notification type read above is stored under connection_type, not under a key
            // named after it.
            spidrInfo.put("connection_type", notificationType);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("dtls", dtls);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("certificate", serverCertificate);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrInfo.put("ice_server_ip", iceServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("ice_server_port", iceServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrInfo.put("ice_server_uri", iceServerUri);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrInfo.put("audit_enable", auditEnable);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrInfo.put("audit_frequency", auditFrequency);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrInfo.put("camera_position", defaultCameraMode);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrInfo.put("subscription_id", subscriptionId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("dtmf_tone_duration", toneDuration);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            // May hold -1 from the NullPointerException fallback above rather than a configured
            // time.
            spidrInfo.put("subscription_expires", subscriptionExpires);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("preferred_audio_codec_list", audioCodecList);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("preferred_video_codec_list", videoCodecList);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("subscription_localization", localization);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("orientation_mode", orientationMode);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            spidrInfo.put("video_resolution", videoResolution);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        // Returned even when some puts failed, so callers should expect missing keys rather than
        // an exception.
        return spidrInfo;
    }

    /**
     * Gets Kandy Config info as JSONObject
     *
     * @param obscurePwd Is should obscure password field
     * @return Kandy Config info as JSONObject
     */
    public JSONObject getJsonReport(boolean obscurePwd) {
        // Logs only the flag, not any report content.
        KandyLog.d(TAG, "getJsonReport: hidePasswords: " + obscurePwd);
        // Final shape: a top-level "report" key wrapping kandy_sdk (version, user_info,
        // domain_data), kandy_api, power_saver_enabled and spidr_sdk (configuration, version).
        JSONObject jsonReport = new JSONObject();
        JSONObject kandySdkInfo = new JSONObject();
        JSONObject report = new JSONObject();

        // Only JSONException is caught in this method; runtime exceptions from the session or
        // KandyCore chains reach the caller.
        try {
            kandySdkInfo.put("version", getKandySDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            // obscurePwd is passed down, so the user and SPiDR passwords are masked inside the
            // helpers; the domain secret is masked here instead.
            kandySdkInfo.put("user_info", getKandyUserInfo(obscurePwd));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            JSONObject domainData = getKandyDomain();
            // The has check matters because getKandyDomain leaves api_secret out when the secret
            // is null; without the check, a mask would be added for a secret that does not exist.
            if (obscurePwd && domainData.has("api_secret")) {
                domainData.put("api_secret", "********");
            }
            kandySdkInfo.put("domain_data", domainData);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("kandy_sdk", kandySdkInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("kandy_api", getKandyAPIInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            // Reports the current flag: true unless setPowerSaverEnable(false) has been called.
            report.put("power_saver_enabled", mPowerSaverEnable);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        JSONObject spidr_sdk = new JSONObject();
        try {
            // spidr_sdk holds this configuration and, next, the SDK version from the registration
            // settings.
            spidr_sdk.put("configuration", getSpidrSDKConfiguration(obscurePwd));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }
        try {
            // Goes through the same KandyCore chain as getSpidrSDKConfiguration, so it needs the
            // same setup.
            spidr_sdk.put("version", KandyCore.getInstance().getRouting().
                    getRegistrationService().getSettings().getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            report.put("spidr_sdk", spidr_sdk);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            jsonReport.put("report", report);

        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        return jsonReport;
    }

    @Override
    public String getKandyHostURL() {
        // Returns the current host: the build-environment default until setKandyHostURL replaces
        // it, possibly with null.
        return mKandyServicesURL;
    }

    @Override
    public String getReport() {
        KandyLog.d(TAG, "getReport:  ");
        // Passes false, so the password fields and api_secret appear in this text with their
        // stored values.
        JSONObject jsonReport = getJsonReport(false);
        String report;
        try {
            // indentSpaces = 4
            report = jsonReport.toString(4);
        } catch (JSONException e) {
            // If indented serialisation throws, the compact one-line toString is returned, so the
            // caller always gets a string.
            e.printStackTrace();
            KandyLog.w(TAG, "getReport:  " + e.getLocalizedMessage() + " Will be returned simple "
                    + "json string", e);
            report = jsonReport.toString();
        }
        return report;
    }

    @Override
    public boolean isPowerSaverEnable() {
        // Reads the flag that setPowerSaverEnable writes; it is true until changed.
        return mPowerSaverEnable;
    }

    /**
     * Sets Kandy domain API Secret
     *
     * @param kandyDomainSecret String representation of Kandy domain API Secret
     */
    @Override
    public void setKandyDomainSecret(String kandyDomainSecret) {
        // Stored on the domain of KandyCore's session, not on this object; this class keeps no
        // copy.
        KandyCore.getInstance().getSession().getKandyDomain().setApiSecret(kandyDomainSecret);
    }

    /**
     * Sets Kandy Api host
     *
     * @param kandyHostUrl The URL
     */
    @Override
    public void setKandyHostURL(String kandyHostUrl) {
        // Not validated: any string, including null, becomes the host that getKandyHostURL and the
        // api_host report entry use from then on.
        mKandyServicesURL = kandyHostUrl;
    }

    @Override
    public void setPowerSaverEnable(boolean enable) {
        // Changes only the stored flag; isPowerSaverEnable and the report read it, and nothing
        // else in this class acts on it.
        mPowerSaverEnable = enable;
    }

}
