/*
 * Default handler for requests whose success carries no data. Any JSON result triggers the
 * no-argument onRequestSucceded, and the body is ignored. The stream variant throws unless a
 * subclass such as KandyFileResponseHandler overrides it.
 */
package com.ixroto.kandy.core.services.base;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.io.InputStream;

import org.json.JSONObject;

public class KandyResponseHandler extends KandyBaseResponseHandler {

    public KandyResponseHandler(KandyBaseResponseListener listner) {
        super(listner);
    }

    @Override
    public void parseResponse(JSONObject result) {
        // The listener must be a KandyResponseListener, or the cast fails; with no listener,
        // success is silently dropped.
        if (mListner != null){
            ((KandyResponseListener)mListner).onRequestSucceded();
        }
    }

    public void parseResponse(InputStream inputStream, long contentLength) {
        throw new UnsupportedOperationException();
    }
}
