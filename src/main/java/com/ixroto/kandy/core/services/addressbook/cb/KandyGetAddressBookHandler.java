/*
 * Turns a device address-book response into contact hints and hands them to the
 * KandyGetAddressBookListener held by the base handler. Only hints whose hintType is "community"
 * are kept, and each is recorded as a COMMUNITY hint. Any JSON problem while parsing is reported
 * through the failure path with code 501 instead of a partial list.
 */
package com.ixroto.kandy.core.services.addressbook.cb;

import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.addressbook.model.KandyAddressBookContactHint;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyGetAddressBookHandler extends KandyBaseResponseHandler {


    private static final String TAG = KandyDomainAddressBookHandler.class.getSimpleName();

    public KandyGetAddressBookHandler(KandyBaseResponseListener listner) {
        super(listner);

    }

    /**
     * Every field of each hint is required, so one missing key in any hint throws and discards the
     * whole response, even hints already parsed.
     */
    private ArrayList<KandyAddressBookContactHint> parseMessages(JSONObject result) throws JSONException {

        JSONArray hints = result.getJSONArray("hints");
        ArrayList<KandyAddressBookContactHint> list = new ArrayList<KandyAddressBookContactHint>();
        for (int i = 0; i < hints.length(); i++) {
            JSONObject hint = hints.getJSONObject(i);
            // These fields are read and checked before the type filter, so a non-community hint
            // with a missing field still fails the parse.
            String firstName = hint.getString("firstName");
            String lastName = hint.getString("lastName");
            String contactId = hint.getString("contactId");
            String userId = hint.getString("user_id");
            String fullUserId = hint.getString("full_user_id");
            String domainName = hint.getString("domain_name");
            String number = hint.getString("number");

            String hintType = hint.getString("hintType");
            // only community hints are returned
            if ("community".equals(hintType)) {
                // The number is always stored as MOBILE, because the hint gives no number type.
                KandyPhoneContactRecord rec = new KandyPhoneContactRecord(number, KandyContactRecordType.MOBILE);
                KandyAddressBookContactHint kandy = new KandyAddressBookContactHint(contactId, userId, fullUserId, domainName, firstName, lastName, rec, KandyAddressBookContactHint.KandyHintType.COMMUNITY);
                list.add(kandy);
            }

        }
        return list;

    }

    @Override
    public void parseResponse(JSONObject result) {
        try {
            ArrayList<KandyAddressBookContactHint> hints = parseMessages(result);
            if (hints != null) {
                // The constructor accepts any base listener, but this cast needs a
                // KandyGetAddressBookListener and throws ClassCastException for any other type.
                KandyGetAddressBookListener listener = (KandyGetAddressBookListener) mListner;
                listener.onRequestSucceded(hints);
            }
        } catch (JSONException ex) {
            KandyLog.e(TAG, "parseResponse:  " + ex.getLocalizedMessage(), ex);
            // Every JSON error, not only a missing hints array, is reported with this same code
            // and message.
            onResponseFailed(501, "no contacts array");
        }

    }

}
