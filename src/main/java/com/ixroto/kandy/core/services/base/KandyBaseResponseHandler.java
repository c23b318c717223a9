/*
 * Common base for handlers of parsed JSON responses. Subclasses implement parseResponse, and the
 * failure helpers forward to the stored listener's onRequestFailed only when a listener is
 * present.
 */
package com.ixroto.kandy.core.services.base;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import org.json.JSONObject;

public abstract class KandyBaseResponseHandler {

    /**
     * Subclasses cast this to their specific listener type on success, so the constructor argument
     * must match what the subclass expects.
     */
    protected KandyBaseResponseListener mListner;

    public KandyBaseResponseHandler(KandyBaseResponseListener listner) {
        mListner = listner;
    }

    public abstract void parseResponse(JSONObject result);

    public void onParseFailed(){
        if (mListner != null){
            // JSON parse failures always report the fixed code 402.
            mListner.onRequestFailed(402, "Json parse failed");
        }
    }

    public void onResponseFailed(int responseCode, String responseString){
        if (mListner != null){
            mListner.onRequestFailed(responseCode, responseString);
        }
    }
    /**
     * The result body is dropped; only the code and string reach the listener.
     */
    public void onResponseFailed(int responseCode, String responseString, JSONObject result){
        onResponseFailed(responseCode, responseString);
    }

}
