/*
 * Outgoing keep-alive ping event that turns itself into a JSON object for sending over the web
 * socket. toJson writes the lowercase PING event type under message_type and adds the payload only
 * when one was set. JSON errors are logged, and the partly filled object is still returned.
 */
package com.ixroto.kandy.communication.websocket;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEvent;
import com.ixroto.kandy.core.common.KandyEventType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyPingMessage extends KandyEvent {
    private static final String TAG = KandyPingMessage.class.getSimpleName();

    private String mPayload;

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.PING;
    }

    public String getPayload() {
        return mPayload;
    }

    public void setPayload(String payload) {
        this.mPayload = payload;
    }

    @Override
    public JSONObject toJson(){
        JSONObject jsonObj = new JSONObject();

        try {
            // Locale.US keeps the lowercasing independent of the device locale, so locales with
            // special casing rules cannot change the letters.
            jsonObj.put("message_type", KandyEventType.PING.toString().toLowerCase(Locale.US));
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        if(mPayload != null) {
            try {
                jsonObj.put("payload", mPayload);
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return jsonObj;
    }
}
