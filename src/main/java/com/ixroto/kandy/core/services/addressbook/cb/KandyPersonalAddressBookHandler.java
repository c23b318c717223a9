/*
 * Turns a personal address-book response into a list of contacts, each built from its own JSON
 * object, and delivers the list through one success callback. An empty, missing or malformed
 * contacts array counts as success with an empty list. An element that cannot be read is logged
 * and skipped, so the list can be shorter than the array.
 */
package com.ixroto.kandy.core.services.addressbook.cb;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyContact;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyPersonalAddressBookHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyPersonalAddressBookHandler.class.getSimpleName();
    KandyContactsListener listner;

    public KandyPersonalAddressBookHandler(KandyContactsListener listner) {
        super(listner);
        this.listner = listner;

    }

    @Override
    public void parseResponse(JSONObject result) {
        ArrayList<IKandyContact> list = new ArrayList<>();
        // Unlike the hints handler, a null body here counts as success with an empty list.
        if (result == null) {
            listner.onRequestSucceded(list);
            return;
        }
        JSONArray contacts = null;
        try {
            contacts = result.getJSONArray("contacts");
        } catch (JSONException ex) {
            KandyLog.e(TAG, "parseMessages:  " + ex.getLocalizedMessage());
            listner.onRequestSucceded(list);
            return;
        }

        // The early return means the success callback below is never called a second time.
        if (contacts.length() < 1) {
            KandyLog.d(TAG, "parseMessages:  no contacts returned");
            listner.onRequestSucceded(list);
            return;
        }

        for (int i = 0; i < contacts.length(); i++) {
            JSONObject data;
            try {
                // Only an element that is not a JSON object fails here. That entry is left out and
                // the other entries are still parsed.
                data = contacts.getJSONObject(i);
                KandyContact contact = new KandyContact();
                contact.initFromJson(data);
                list.add(contact);

            } catch (JSONException ex) {
                KandyLog.e(TAG, "parseMessages:  " + ex.getLocalizedMessage());
            }

        }
        listner.onRequestSucceded(list);

    }

}
