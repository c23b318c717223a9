/*
 * Parses the forward-ack reply and passes its use_sdp flag and sdp text to the listener supplied
 * at construction. Each field is read in its own try block, so a missing or mistyped field is
 * logged as a warning and keeps its default (null sdp, false flag) while the other field is still
 * read. A null result skips the listener call entirely.
 */
package com.ixroto.kandy.core.services.call.cb;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the response handler of the {@link KandyBaseResponseHandler} for the CallForwardAck api call.
 * 
 */
public class CallForwardAckResponseHandler extends KandyBaseResponseHandler {

    private final static String TAG = CallForwardAckResponseHandler.class.getSimpleName();

    public CallForwardAckResponseHandler(CallForwardAckResponseListener listner) {
        super(listner);
    }

    @Override
    public void parseResponse(JSONObject result) {
        KandyLog.d(TAG, "parseResponse: result: " + result);
        String sdp = null;
        boolean use_sdp = false;

        if (result != null){
            try {
                sdp = result.getString("sdp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
            }

            try {
                use_sdp = result.getBoolean("use_sdp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
            }
            
            ((CallForwardAckResponseListener)mListner).onRequestSuccess(use_sdp, sdp);
        }
    }
}
