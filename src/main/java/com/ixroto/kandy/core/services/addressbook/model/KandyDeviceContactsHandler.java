/*
 * Turns the server's address-book hints response into KandyAddressBookContactHint objects and
 * delivers them to the listener. parseResponse calls parseMessages, which walks the "hints" array
 * and reads every field of each entry. It keeps only entries whose hintType is "community",
 * wrapping each number as a MOBILE phone record. The listener stored by the base class is cast to
 * KandyGetAddressBookListener on success, so the listener passed in must implement that type too.
 * Any missing field ends as failure 501.
 */
package com.ixroto.kandy.core.services.addressbook.model;

import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.addressbook.cb.KandyGetAddressBookListener;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyDeviceContactsHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyDeviceContactsHandler.class.getSimpleName();

    public KandyDeviceContactsHandler(KandyContactsListener listner) {
        super(listner);
    }

    private ArrayList<KandyAddressBookContactHint> parseMessages(JSONObject json) throws JSONException {

        // getJSONArray throws JSONException when "hints" is absent or not an array. parseResponse
        // turns that into the 501 failure.
        JSONArray messagesArray = json.getJSONArray("hints");

        ArrayList<KandyAddressBookContactHint> contactsHints = new ArrayList<KandyAddressBookContactHint>();

        for (int i=0; i<messagesArray.length(); i++){
            JSONObject tContactHint = messagesArray.getJSONObject(i);
            // Every field is read with getString, which throws when the key is missing. One
            // malformed entry therefore aborts the whole parse, and no partial list is delivered.
            String firstName =  tContactHint.getString("firstName");
            String lastName =  tContactHint.getString("lastName");
            String contactId =  tContactHint.getString("contactId");

            String userId = tContactHint.getString("user_id");
            String full_user_id = tContactHint.getString("full_user_id");
            String domain_name = tContactHint.getString("domain_name");

            String number = tContactHint.getString("number");

            // All fields, including this one, are read before the filter, so entries that are
            // later discarded still need every key present.
            String type =  tContactHint.getString("hintType");

            // Case-sensitive comparison, so "Community" or any other value is dropped silently.
            // Dropped entries are not counted or reported.
            if ("community".equals(type)){ // only community hints are kept
                KandyPhoneContactRecord contactRecord = new KandyPhoneContactRecord(number, KandyContactRecordType.MOBILE);
                KandyAddressBookContactHint contactHitn = new KandyAddressBookContactHint(contactId,userId, full_user_id, domain_name, firstName, lastName, contactRecord, KandyAddressBookContactHint.KandyHintType.COMMUNITY);
                contactsHints.add(contactHitn);
            }
        }
        return contactsHints;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void parseResponse(JSONObject json) {
        ArrayList<KandyAddressBookContactHint> contacts = null;
        try {

            contacts = parseMessages(json);
            // A response whose hints are all non-community still reports success, with an empty
            // list.
            if (contacts != null)
                ((KandyGetAddressBookListener) mListner).onRequestSucceded(contacts);

        }catch (JSONException tE){
            KandyLog.e(TAG, "parseResponse:  "+tE.getLocalizedMessage(), tE);
            // The same code 501 and message are used whichever key was missing or malformed.
            onResponseFailed(501, "no contacts array");
        }
    }

}
