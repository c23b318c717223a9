/*
 * Registers and unregisters the device's push token with the server at the Kandy host URL, and
 * turns an incoming push Intent into an event. The register and unregister requests both need the
 * session user's access token and device id. createQuery checks for both and reports a missing one
 * to the listener itself, so its callers only test for null. Token registration records the token
 * on the session user before sending, and unregistration clears it only once the server reply is
 * parsed. handlePushNotification parses the "message" extra into one event, gives up at the first
 * missing piece (message, valid JSON, supported event, handler), and passes the event to the
 * shared events handler.
 */
package com.ixroto.kandy.providers.kandy.services;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.common.IKandyEventHandler;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.push.KandyBasePushCoreService;
import com.ixroto.kandy.core.services.push.model.KandyPushMessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * KANDY push: registers the device's push token with the Kandy servers, and turns a received
 * push (an Intent whose "message" extra is the event JSON, as in the websocket notification)
 * into an event for the events handler.
 */
public class KandyPushCoreService extends KandyBasePushCoreService {

    private static final String TAG = KandyPushCoreService.class.getSimpleName();

    /**
     * Relative to getBaseURL and already carrying the REST version prefix, as HttpRequestHelper
     * expects.
     */
    private static final String PUSH_PATH = KandyConfig.KANDY_REST_API_VERSION + "/devices/pushnotifications";

    public static final String EXTRA_MESSAGE = "message";

    private static KandyPushCoreService sInstance = null;

    private KandyPushCoreService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public static synchronized KandyPushCoreService getInstance() {
        if (sInstance == null) {
            sInstance = new KandyPushCoreService();
        }
        return sInstance;
    }

    @Override
    public String getBaseURL() {
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    /**
     * Keeps the token on the session user and sends it to the server.
     */
    @Override
    public void enablePushNotification(String kandyDeviceToken, KandyResponseListener listener) {
        // The token is stored before the request is made, so it stays on the session user even if
        // sending fails.
        KandyCore.getInstance().getSession().getKandyUser().setPushGCMRegistrationId(kandyDeviceToken);
        sendPushCredentials(kandyDeviceToken, listener);
    }

    /**
     * DELETE /devices/pushnotifications?key&device_id; the session user's token is dropped on success.
     */
    @Override
    public void disablePushNotification(final KandyResponseListener listener) {
        // A null query means the listener has already been given the failure.
        HttpQuery query = createQuery(listener);
        if (query != null) {
            HttpRequestHelper.deleteAsync(getBaseURL(), PUSH_PATH, query, null, new KandyResponseHandler(listener) {
                @Override
                public void parseResponse(JSONObject result) {
                    // Cleared only when the reply parses, and before super notifies the listener,
                    // so the listener already sees no token.
                    KandyCore.getInstance().getSession().getKandyUser().setPushGCMRegistrationId(null);
                    super.parseResponse(result);
                }
            });
        }
    }

    /**
     * POST /devices/pushnotifications?key&device_id with {push_token, push_type: "gcm"}.
     */
    @Override
    public void sendPushCredentials(String kandyDeviceToken, KandyResponseListener listener) {
        // A null token fails here without any network call.
        if (kandyDeviceToken == null) {
            KandyLog.e(TAG, "sendPushCredentials:  invalid token");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid push token");
            }
            return;
        }
        HttpQuery query = createQuery(listener);
        if (query != null) {
            JSONObject body = new JSONObject();
            try {
                body.put("push_token", kandyDeviceToken);
                // The push type sent is the fixed string "gcm", whatever service produced the
                // token.
                body.put("push_type", "gcm");
            } catch (JSONException e) {
                // The keys are constants and the values are strings, so this path is not expected;
                // it is rethrown unchecked rather than reported to the listener.
                throw new IllegalStateException(e);
            }
            HttpRequestHelper.postAsync(getBaseURL(), PUSH_PATH, query, body, new KandyResponseHandler(listener));
        }
    }

    /**
     * @return key and device_id, or null (the listener has been told) when either is missing
     */
    private HttpQuery createQuery(KandyResponseListener listener) {
        // Push calls use the user's access token, not the domain API key.
        String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "createQuery:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return null;
        }
        String deviceId = KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "createQuery:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(501, "invalid device ID");
            }
            return null;
        }
        // Builds the query with the access token as "key", then adds device_id as the second
        // parameter.
        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        query.add("device_id", deviceId);
        return query;
    }

    /**
     * Builds the event from the intent's "message" extra and hands it to the events handler,
     * which also passes an incoming call to the call service.
     */
    @Override
    public void handlePushNotification(Context context, Intent intent, KandyResponseListener listener) {
        // A null intent is handled the same way as one without the extra.
        String message = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
        KandyLog.d(TAG, "handlePushNotification: message: " + message);
        if (message == null) {
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.MISSING_PARAMETER, "push without message");
            }
            return;
        }
        IKandyEvent event;
        try {
            // A null result means the JSON parsed but is not an event type this builder supports.
            event = KandyPushMessageBuilder.createEvent(new JSONObject(message));
        } catch (JSONException e) {
            KandyLog.e(TAG, "handlePushNotification:  " + e.getLocalizedMessage(), e);
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.JSON_PARSE_ERROR, e.getLocalizedMessage());
            }
            return;
        }
        if (event == null) {
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_EVENT_TYPE_NOT_SUPPORTED, "push is not a Kandy event");
            }
            return;
        }
        // The handler comes from the base service; null here is reported as the SDK not being
        // initialized.
        IKandyEventHandler handler = getEventHandler();
        if (handler == null) {
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_KANDY_SDK_NOT_INITIALIZED, "Kandy is not initialized");
            }
            return;
        }
        // The handler works on lists of events, so the single push event is wrapped in a
        // one-element list.
        ArrayList<IKandyEvent> events = new ArrayList<IKandyEvent>(1);
        events.add(event);
        handler.handleEvent(events, listener);
    }
}
