/*
 * Turns one raw text frame from the web socket into a list of events. The frame must be a JSON
 * object with a non-empty message_type. Notification frames are built from their nested message
 * object, and any other type is treated as a socket management frame. Every rejection path returns
 * null rather than an empty list.
 */
package com.ixroto.kandy.communication.websocket;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.push.model.KandyPushMessageBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyWebSocketConnectionHandler {
    private static final String TAG = KandyWebSocketConnectionHandler.class.getSimpleName();

    public static ArrayList<IKandyEvent> handleMessage(String message) {
        KandyLog.d(TAG, "handleMessage: message: " + message);

        if(message == null) {
            KandyLog.e(TAG, "handleMessage: message: " + message);
            return null;
        }

        JSONObject jsonObject = null;
        try {
            // Text that is not a JSON object, such as a plain string, ends here with null.
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            KandyLog.e(TAG, "handleMessage:  this notification isn't from Web Scocket Notification service, ignore it. " + e.getLocalizedMessage(), e);
            return null;
        }

        if(!jsonObject.has("message_type")) {
            KandyLog.e(TAG, "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
            return null;
        }

        String messageType = null;

        try {
            messageType = jsonObject.getString("message_type");
        } catch (JSONException e) {
            KandyLog.e(TAG, "handleMessage:  " + e.getLocalizedMessage(), e);
        }

        // An unreadable type also returns null, since TextUtils.isEmpty covers both a null and an
        // empty string.
        if(TextUtils.isEmpty(messageType)) {
            KandyLog.e(TAG, "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
            return null;
        }

        IKandyEvent event = null;
        // The match ignores case, so NOTIFICATION takes the second branch, while a pong type, for
        // example, goes to the management builder.
        if(!messageType.equalsIgnoreCase("notification")) {
            KandyLog.d(TAG, "handleMessage:  websocket management message received");
            event = KandyPushMessageBuilder.createWebSocketManagementEvent(jsonObject);
        } else if(messageType.equalsIgnoreCase("notification")) {
            KandyLog.d(TAG, "handleMessage:  notification message received");
            JSONObject subJsonObject = null;
            try {
                // If message is missing or not an object, subJsonObject stays null and null is
                // passed to the builder.
                subJsonObject = jsonObject.getJSONObject("message");
            } catch (JSONException e) {
                KandyLog.e(TAG, "handleMessage:  " + e.getLocalizedMessage(), e);
            }
            event = KandyPushMessageBuilder.createEvent(subJsonObject);
        }

        if(event == null) {
            KandyLog.w(TAG, "handleMessage: failed to create event from " + jsonObject);
            return null;
        }

        // On success the list holds exactly one event.
        ArrayList<IKandyEvent> events = new ArrayList<>(1);
        events.add(event);

        return events;
    }
}
