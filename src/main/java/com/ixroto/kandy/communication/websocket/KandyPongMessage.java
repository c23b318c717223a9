/*
 * Incoming keep-alive reply event whose optional payload string is read from the JSON object it is
 * initialized from, after the base class initialization has run.
 */
package com.ixroto.kandy.communication.websocket;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEvent;
import com.ixroto.kandy.core.common.KandyEventType;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyPongMessage extends KandyEvent {
    private static final String TAG = KandyPongMessage.class.getSimpleName();
    private String mPayload;

    @Override
    public KandyEventType getEventType() {
        return KandyEventType.PONG;
    }

    public String getPayload() {
        return mPayload;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);

        // A null object, or one without a payload key, leaves mPayload as it was, which is null
        // unless setPayload was called. A read failure is only logged as a warning.
        if(jsonObject != null && jsonObject.has("payload")) {
            try {
                mPayload = jsonObject.getString("payload");
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            }
        }
    }

    public void setPayload(String payload) {
        this.mPayload = payload;
    }
}
