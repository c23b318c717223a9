/*
 * Builds the request body {"contacts": [...]} from a collection of per-contact params. Each
 * element's toJSON is called in the collection's iteration order, and null results are skipped.
 * For example, three contacts where one has no number list give a two-element array.
 */
package com.ixroto.kandy.core.services.addressbook.model;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseParams;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build the request upload personal address book parameters
 *
 * Synopsis:
 * JSON Properties {
 *      contacts (Array of JSON objects): Contacts list in address book
 * }
 *
 */
public class KandyAddressBookUploadPersonalParams extends KandyBaseParams {
    private static final String TAG = KandyAddressBookUploadPersonalParams.class.getSimpleName();
    /**
     * May be null, and toJSON handles that case. The collection is kept by reference, so it is
     * read only when toJSON runs.
     */
    Collection<KandyAddressBookContactParams> mContactsParams;

    public KandyAddressBookUploadPersonalParams(Collection<KandyAddressBookContactParams> contacts) {
        this.mContactsParams = contacts;
    }

    @Override
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();
        if (mContactsParams == null){
            // A null collection returns an empty JSONObject rather than null, so the caller gets
            // {} with no "contacts" key. An empty collection instead gives {"contacts": []}.
            KandyLog.w(TAG,"toJSON:  no contact to parse");
        }else{
            JSONArray jsonContacts = new JSONArray();

            for (KandyAddressBookContactParams contactParams : mContactsParams) {
                JSONObject contactJsonParams = contactParams.toJSON();
                // A contact whose params returned null (no numbers or a JSON error) is left out
                // without failing the whole upload.
                if (contactJsonParams != null){
                    jsonContacts.put(contactJsonParams);
                }
            }

            try {
                json.put("contacts", jsonContacts);
            }catch (JSONException tE){
                KandyLog.e(TAG,"toJSON:  "+tE.getLocalizedMessage(), tE);
                // Unlike the null-collection case, a failure here returns null to the caller.
                json = null;
            }
        }
        return json;
    }
}
