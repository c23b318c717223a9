/*
 * Builds a list of contacts from a domain directory response and delivers it through one success
 * callback. The parse is lenient: a missing or malformed contacts array yields an empty list, and
 * most missing fields inside an entry are logged and skipped. An entry with no full_user_id is the
 * exception and is left out of the list entirely.
 */
package com.ixroto.kandy.core.services.addressbook.cb;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyContact;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyDomainAddressBookHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyDomainAddressBookHandler.class.getSimpleName();
    /**
     * A second, typed reference to the listener also passed to the superclass, so the list
     * callback can be called without a cast.
     */
    KandyContactsListener listner;

    public KandyDomainAddressBookHandler(KandyContactsListener listner) {
        super(listner);
        this.listner = listner;

    }

    @Override
    public void parseResponse(JSONObject result) {
        ArrayList<IKandyContact> list = new ArrayList<>();
        JSONArray contacts = null;
        // A null body, like a missing contacts array just below, is reported as success with an
        // empty list, never as a failure.
        if (result == null) {
            listner.onRequestSucceded(list);
            return;
        }
        try {
            contacts = result.getJSONArray("contacts");
        } catch (JSONException ex) {
            KandyLog.e(TAG, "parseMessages:  " + ex.getLocalizedMessage());
            listner.onRequestSucceded(list);
            return;
        }

        if (contacts.length() < 1) {
            KandyLog.d(TAG, "parseMessages:  no contacts returned");
            listner.onRequestSucceded(list);
        } else {
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject data;

                // An element that is not a JSON object is skipped, and parsing goes on with the
                // next element.
                try {
                    data = contacts.getJSONObject(i);
                } catch (JSONException e) {
                    KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
                    continue;
                }

                KandyContact contact = new KandyContact();

                String userId = null;
                try {
                    // user_id becomes the display name for now, so an entry with no names still
                    // shows something. The block below replaces it when it works out a non-null
                    // name.
                    userId = data.getString("user_id");
                    contact.setDisplayName(userId);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }

                String userFirstName = null;
                try {
                    userFirstName = data.getString("user_first_name");
                    contact.addData("first_name", userFirstName);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }

                String userLastName = null;
                try {
                    userLastName = data.getString("user_last_name");
                    contact.addData("last_name", userLastName);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }

                // Fall back to user_id for the first name. The last name gets no such fallback.
                if (userFirstName == null) {
                    userFirstName = userId;
                }

                // For example, first "Ann" and last "Lee" give "Ann Lee". No first name, user_id
                // "ann" and last "Lee" give "ann Lee". Only user_id "ann" gives "ann". With none
                // of the three fields, the name is null and no display name is set.
                String displayName;
                if (userLastName != null) {
                    if (userFirstName != null) {
                        displayName = userFirstName + " " + userLastName;
                    } else {
                        displayName = userLastName;
                    }
                } else {
                    displayName = userFirstName;
                }
                if (displayName != null) {
                    contact.setDisplayName(displayName);
                }

                try {
                    String domainName = data.getString("domain_name");
                    contact.addData("domain_name", domainName);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }

                try {
                    String userPhoneNumber = data.getString("user_phone_number");
                    // The phone number is always stored as type OTHER, because the response
                    // carries no number type.
                    contact.addNumber(new KandyPhoneContactRecord(userPhoneNumber, KandyContactRecordType.OTHER));
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }
                // full_user_id is required. If it is missing, the JSONException skips the entry
                // before list.add, so the contact is dropped.
                try {
                    String serverId = data.getString("full_user_id");
                    KandyRecord serverIdentifier = null;
                    try {
                        // If the value cannot be made into a KandyRecord, the contact is kept with
                        // a null server identifier instead of being dropped.
                        serverIdentifier = new KandyRecord(serverId);
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
                    }
                    contact.setServerIdentifier(serverIdentifier);

                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                    continue;
                } catch (IllegalArgumentException ex) {
                    KandyLog.e(TAG, "parseMessages:  " + ex.getLocalizedMessage());
                    continue;
                }

                list.add(contact);
            }
            // Called once, after the loop, with every entry that reached list.add.
            listner.onRequestSucceded(list);
        }
    }

}
