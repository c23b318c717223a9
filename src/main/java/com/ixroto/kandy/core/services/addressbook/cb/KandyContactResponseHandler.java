/*
 * Turns one JSON object from a response into a single KandyContact and passes it to the listener's
 * success callback.
 */
package com.ixroto.kandy.core.services.addressbook.cb;

import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyContact;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import org.json.JSONObject;

public class KandyContactResponseHandler extends KandyBaseResponseHandler {


    private static final String TAG = KandyContactResponseHandler.class.getSimpleName();

    private KandyContactListener listner;

    public KandyContactResponseHandler(KandyContactListener listner) {
        super(listner);
        this.listner = listner;

    }

    @Override
    public void parseResponse(JSONObject result) {
        // A null body still counts as success, and the listener receives a null contact rather
        // than a failure.
        if (result == null) {
            listner.onRequestSucceded(null);
            KandyLog.d(TAG, ":parseResponse empty result");
            return;
        }
        KandyContact contact = new KandyContact();
        // The contact fills its own fields from the JSON, so this handler reads no keys itself.
        contact.initFromJson(result);

        listner.onRequestSucceded(contact);

    }

}
