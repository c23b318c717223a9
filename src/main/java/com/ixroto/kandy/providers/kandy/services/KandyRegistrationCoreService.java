/*
 * Logs a user in through the Kandy host's REST API and copies the reply into the shared session. A
 * user can log in with a user id and password against the domain API key, or with an existing user
 * access token. Both paths post the same client-info body and share one reply handler. That
 * handler merges the reply into the session before telling the listener of success. The settings,
 * the configuration request and the registration state are not kept here. The first two belong to
 * the SPIDER provider's registration service, and the state comes from the websocket manager. The
 * register methods are aliases for connect, unregister only closes the websocket, and the SIP and
 * external variants throw UnsupportedOperationException.
 */
package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.communication.websocket.KandyWebSocketConnectionManager;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.KandySession;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.registration.KandyBaseRegistrationCoreService;
import com.ixroto.kandy.core.services.registration.cb.ConncetResponseHandler;
import com.ixroto.kandy.core.services.registration.cb.ConnectCoreResponseListener;
import com.ixroto.kandy.core.services.registration.model.KandyAccessSettings;
import com.ixroto.kandy.core.services.registration.model.KandyConfigurationResponseListener;
import com.ixroto.kandy.core.services.registration.model.KandyConnectData;
import com.ixroto.kandy.port.device.KandyDeviceManager;
import com.ixroto.kandy.port.network.KandyReachability;
import com.ixroto.kandy.port.telephony.KandyTelephonyManager;
import com.ixroto.kandy.providers.KandyProviderName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * KANDY registration: connects the user to the Kandy REST servers (with user id and password,
 * or with a user access token), fills the session from the reply and applies the SPiDR and
 * notification websocket configurations it carries. The settings are those of the SPIDER
 * registration service, which the router and the websocket read.
 */
public class KandyRegistrationCoreService extends KandyBaseRegistrationCoreService {

    private static final String TAG = KandyRegistrationCoreService.class.getSimpleName();

    /**
     * The password login uses the domain path with the domain API key as "key"; the token login
     * below uses the user path with the user token.
     */
    private static final String CONNECT_WITH_PASSWORD_PATH = KandyConfig.KANDY_REST_API_VERSION + "/domains/users/connect";
    private static final String CONNECT_WITH_TOKEN_PATH = KandyConfig.KANDY_REST_API_VERSION + "/users/connect";
    private static final String NETWORK_REPORT_PATH = KandyConfig.KANDY_REST_API_VERSION + "/devices/network";

    private static KandyRegistrationCoreService sInstance = null;

    private KandyRegistrationCoreService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public static synchronized KandyRegistrationCoreService getInstance() {
        if (sInstance == null) {
            sInstance = new KandyRegistrationCoreService();
        }
        return sInstance;
    }

    @Override
    public String getBaseURL() {
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    /**
     * POST /domains/users/connect?key=apiKey with {user_id, user_password, device_native_id,
     * client_sw_version, client_sw_type}.
     */
    @Override
    public void connect(KandyRecord user, final String password, final KandyLoginResponseListener listener) {
        KandyLog.d(TAG, "connect: user: " + user);
        // Missing credentials fail before any request, and the listener gets the failure
        // synchronously.
        if (user == null || password == null) {
            KandyLog.e(TAG, "connect:  invalid user or password");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid user or password");
            }
            return;
        }
        // The API key comes from the session's domain, so the domain must be set up before a
        // password login.
        String apiKey = KandyCore.getInstance().getSession().getKandyDomain().getApiKey();
        if (apiKey == null) {
            KandyLog.e(TAG, "connect:  invalid apiKey");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid apiKey");
            }
            return;
        }
        // Credentials are added on top of the shared client-info fields, so both login paths send
        // the same device and software data.
        JSONObject body = createClientInfo();
        try {
            body.put("user_id", user.getUri());
            body.put("user_password", password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HttpRequestHelper.postAsync(getBaseURL(), CONNECT_WITH_PASSWORD_PATH,
                KandyAccessTokenHelper.createQuery(apiKey), body, createConnectHandler(password, listener));
    }

    /**
     * POST /users/connect?key=userAccessToken with {device_native_id, client_sw_version, client_sw_type}.
     */
    @Override
    public void connect(String skey, KandyLoginResponseListener listener) {
        KandyLog.d(TAG, "connect: with token");
        if (skey == null) {
            KandyLog.e(TAG, "connect:  invalid token");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }
        // The token is put on the session user before the request, so it stays there even if the
        // server rejects it.
        KandyCore.getInstance().getSession().getKandyUser().setAccessToken(skey);
        // A null password here makes applyConnectData leave the session password alone unless the
        // reply carries one.
        HttpRequestHelper.postAsync(getBaseURL(), CONNECT_WITH_TOKEN_PATH,
                KandyAccessTokenHelper.createQuery(skey), createClientInfo(), createConnectHandler(null, listener));
    }

    private JSONObject createClientInfo() {
        JSONObject body = new JSONObject();
        try {
            body.put("device_native_id", KandyCore.getInstance().getSession().getKandyUser().getNativeDeviceId());
            // The client version reported to the server is this fixed string.
            body.put("client_sw_version", "1.6.08");
            // Lowercasing with Locale.US keeps the OS name the same whatever the device's default
            // locale rules are.
            body.put("client_sw_type", KandyDeviceManager.getInstance().getDeviceInfo().getOS().toLowerCase(Locale.US));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    /**
     * Both connect methods share this handler; on success the session is filled before
     * onLoginSucceeded, so the listener can read it right away.
     */
    private ConncetResponseHandler createConnectHandler(final String password, final KandyLoginResponseListener listener) {
        return new ConncetResponseHandler(new ConnectCoreResponseListener() {
            @Override
            public void onRequestSuccess(KandyConnectData data) {
                KandyLog.d(TAG, "connect: onRequestSuccess");
                applyConnectData(data, password);
                if (listener != null) {
                    listener.onLoginSucceeded();
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "connect: onRequestFailed: responseCode: " + responseCode + " err: " + err);
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }
        });
    }

    /**
     * Copies what the connect reply holds into the session (keeping the domain's key and secret,
     * and the given password when the reply has none) and applies the configurations.
     */
    void applyConnectData(KandyConnectData data, String password) {
        // Only fields present in the reply overwrite the session, so the domain's API key and
        // secret, and any field the reply leaves null, keep their old values.
        KandySession session = KandyCore.getInstance().getSession();
        KandyDomain domain = data.getKandyDomain();
        if (domain != null) {
            if (domain.getName() != null) {
                session.getKandyDomain().setName(domain.getName());
            }
            if (domain.getAccessToken() != null) {
                session.getKandyDomain().setAccessToken(domain.getAccessToken());
            }
        }
        KandyUser reply = data.getKandyUser();
        KandyUser user = session.getKandyUser();
        if (reply != null) {
            if (reply.getKandyDeviceId() != null) user.setKandyDeviceId(reply.getKandyDeviceId());
            if (reply.getAccessToken() != null) user.setAccessToken(reply.getAccessToken());
            if (reply.getUser() != null) user.setUser(reply.getUser());
            if (reply.getUserId() != null) user.setUserId(reply.getUserId());
            if (reply.getPassword() != null) user.setPassword(reply.getPassword());
        }
        // The server's password wins. The given password is stored only when the reply has none,
        // and the token login passes null, so it never replaces the session password.
        if (password != null && (reply == null || reply.getPassword() == null)) {
            user.setPassword(password);
        }
        // These settings belong to the SPIDER registration service, so writing them here is what
        // makes the new configurations visible to the readers of that service.
        KandyAccessSettings settings = getSettings();
        if (data.getSpidrConfigurationData() != null) {
            settings.setConfiguration(data.getSpidrConfigurationData());
        }
        if (data.getKandyWebSocketConfigurationData() != null) {
            settings.setKandyWebSocketConfiguration(data.getKandyWebSocketConfigurationData());
        }
    }

    @Override
    public void getConfiguration(KandyConfigurationResponseListener listener) {
        // Configuration is fetched by the SPIDER provider, not by this REST service.
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().getConfiguration(listener);
    }

    /**
     * Connected while the notification websocket is up.
     */
    @Override
    public KandyConnectionState getRegistrationState() {
        // Reflects only the notification websocket; a successful REST connect with the socket down
        // still reads as DISCONNECTED.
        return KandyWebSocketConnectionManager.getInstance().isWebSocketAllive()
                ? KandyConnectionState.CONNECTED : KandyConnectionState.DISCONNECTED;
    }

    @Override
    public KandyAccessSettings getSettings() {
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getRegistrationService().getSettings();
    }

    @Override
    public void register(KandyRecord user, String password, KandyLoginResponseListener listener) {
        // Registering is the same as connecting for this provider.
        connect(user, password, listener);
    }

    @Override
    public void register(String accessToken, KandyLoginResponseListener listener) {
        connect(accessToken, listener);
    }

    @Override
    public void registerSIP(KandyRecord rec, String thirdPartyToken, String username, KandyLoginResponseListener listener) {
        // This provider has no SIP or external login; callers routed here get an unchecked
        // exception, not a listener failure.
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerExternal(KandyRecord kandyRecord, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Closes the notification websocket.
     */
    @Override
    public void unregister(KandyLogoutResponseListener listener) {
        KandyLog.d(TAG, "unregister: ");
        // No logout request is sent; only the websocket is closed, and the listener is told of
        // success straight away.
        KandyWebSocketConnectionManager.getInstance().disconnect();
        if (listener != null) {
            listener.onLogoutSucceeded();
        }
    }

    @Override
    public void unregisterExternal(KandyLogoutResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterSIP(KandyLogoutResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * POST /devices/network?key=userToken&device_id with {network_type, network_subtype,
     * network_operator, network_country_iso, network_roaming}.
     */
    @Override
    public void sendNetworkReport(KandyResponseListener listener) {
        // Uses the same checks and failure codes as push registration: 510 for a missing user
        // token, then 501 for a missing device id.
        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendNetworkReport:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }
        String deviceId = KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "sendNetworkReport:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(501, "invalid device ID");
            }
            return;
        }
        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        query.add("device_id", deviceId);
        KandyTelephonyManager telephony = KandyTelephonyManager.getInstance();
        JSONObject body = new JSONObject();
        try {
            // Network type and subtype come from reachability, and the operator, country and
            // roaming fields from telephony, all read at the moment of the call.
            body.put("network_type", KandyReachability.getInstance().getTypeName());
            body.put("network_subtype", KandyReachability.getInstance().getSubTypeName());
            body.put("network_operator", telephony.getNetworkOperator());
            body.put("network_country_iso", telephony.getNetworkCountryIso());
            body.put("network_roaming", telephony.isNetworkRoaming());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The reply is passed to the listener through the generic response handler; nothing is
        // stored in the session.
        HttpRequestHelper.postAsync(getBaseURL(), NETWORK_REPORT_PATH, query, body, new KandyResponseHandler(listener));
    }
}
