/*
 * Serializes one contact into {"firstName", "lastName", "numbers": [...]} for the personal address
 * book upload. Returns null when the contact has no number list or a JSON error occurs.
 * KandyAddressBookUploadPersonalParams then leaves that contact out of the request.
 */
package com.ixroto.kandy.core.services.addressbook.model;

import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyAddressBookContactParams extends KandyBaseParams {
    private static final String TAG = KandyAddressBookContactParams.class.getSimpleName();
    /**
     * Must not be null, because toJSON dereferences it without a check.
     */
    KandyAddressBookContact mContact;

    public KandyAddressBookContactParams(KandyAddressBookContact contact) {
        this.mContact = contact;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("firstName", mContact.getFirstName());
            json.put("lastName", mContact.getLastName());

            if (mContact.getNumbers() != null){
                JSONArray jsonArray = new JSONArray();
                for (KandyPhoneContactRecord record : mContact.getNumbers()) {
                    // Only each record's number string is sent; its record type is dropped. An
                    // empty list produces "numbers": [].
                    jsonArray.put(record.getNumber());
                }

                json.put("numbers", jsonArray);
            }else{// no numbers to parse
                KandyLog.w(TAG, "toJSON:  no numbers for contact "+mContact);
                // Discards the names already put in, so a contact without a number list is skipped
                // entirely rather than sent with names only.
                json = null;
            }
        }catch (JSONException tE){
            KandyLog.e(TAG, "toJSON:  "+tE.getLocalizedMessage(), tE);
            json = null;
        }
        return json;
    }
}
