/*
 * Holds an address book contact (id, display name, free-form data entries, email and phone
 * records, and a server identifier) and converts it to and from JSON. initFromJson fills fields
 * key by key from a flat contact object and appends records through addNumber and addEmail. toJson
 * writes the same keys but nests them under a top-level "contact" key.
 * getServerIdentifier(JSONObject) and parseServerIdentifier read and write the "server_identifier"
 * sub-object used at contact, phone and email level. Collections start null and are created on the
 * first add, so their getters can return null.
 */
package com.ixroto.kandy.core.common;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyContact implements IKandyContact, IJSONParse {
    private static final String TAG = KandyContact.class.getSimpleName();

    private String mId;

    /**
     * Free-form key/value pairs filled from "data_by_type"; null until the first addData, and a
     * repeated key replaces the earlier value.
     */
    private HashMap<String, String> mData;

    /**
     * Email records in insertion order; null until addEmail is first called.
     */
    private List<KandyEmailContactRecord> mEmails;

    /**
     * Phone records in insertion order; null until addNumber is first called.
     */
    private List<KandyPhoneContactRecord> mNumbers;

    /**
     * Identifier of the contact itself, separate from the identifiers on individual phone and
     * email records.
     */
    private KandyRecord mServerIdentifier;

    private String mDisplayName;

    /**
     * Reads the "server_identifier" child of the given object into a KandyRecord made from
     * user_id, domain_name and record_type. A missing child or key raises JSONException from
     * org.json, and KandyRecordType.fromInt may raise KandyIllegalArgumentException; callers catch
     * both and carry on without an identifier.
     */
    private KandyRecord getServerIdentifier(JSONObject contact)
            throws JSONException, KandyIllegalArgumentException {
        JSONObject serverId = contact.getJSONObject("server_identifier");
        KandyRecord serverIdentifier = null;

        if (serverId != null) {
            String domainName = serverId.getString("domain_name");
            String userId = serverId.getString("user_id");
            KandyRecordType recordType = KandyRecordType.fromInt(serverId.getInt("record_type"));

            serverIdentifier = new KandyRecord(userId, domainName, recordType);
        }

        return serverIdentifier;
    }

    /**
     * Writes identifier into the given object as a "server_identifier" child holding domain_name,
     * user_id, the integer record type, record_association_type and full_user_id; it is the
     * write-side counterpart of getServerIdentifier.
     */
    private void parseServerIdentifier(JSONObject kandyContactJSONObject, KandyRecord identifier) {
        JSONObject serverIdentifierJSONObject = new JSONObject();

        //**serverIdentifier js create
        try {
            String domainName = identifier.getDomain();
            serverIdentifierJSONObject.put("domain_name", domainName);

            String userId = identifier.getUserName();
            serverIdentifierJSONObject.put("user_id", userId);

            int recordType = KandyRecordType.toInt(identifier.getType());
            serverIdentifierJSONObject.put("record_type", recordType);

            // record_association_type is written as the fixed value 1 and is not read back by
            // getServerIdentifier.
            serverIdentifierJSONObject.put("record_association_type", 1);

            // Joined as user@domain; for user "u" and domain "d" this gives "u@d".
            String fullUserId = userId + "@" + domainName;
            serverIdentifierJSONObject.put("full_user_id", fullUserId);

            // Attached last, so if any earlier put throws, the parent object gets no
            // server_identifier key at all.
            kandyContactJSONObject.put("server_identifier", serverIdentifierJSONObject);

        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void addData(String key, String value) {
        // Created on first use; getAllData returns null until some entry has been added.
        if (mData == null) {
            mData = new HashMap<String, String>();
        }

        mData.put(key, value);
    }

    @Override
    public void addEmail(KandyEmailContactRecord email) {
        // Because of this lazy creation, getEmails returns null, not an empty list, before the
        // first email is added.
        if (mEmails == null) {
            mEmails = new ArrayList<KandyEmailContactRecord>();
        }

        mEmails.add(email);
    }

    @Override
    public void addNumber(KandyPhoneContactRecord number) {
        // As with emails, getNumbers is null until the first addNumber.
        if (mNumbers == null) {
            mNumbers = new ArrayList<KandyPhoneContactRecord>();
        }

        mNumbers.add(number);
    }

    @Override
    public HashMap<String, String> getAllData() {
        // Returns the live map, so changes made by the caller show up in this contact and in later
        // toJson output.
        return mData;
    }

    @Override
    public String getData(String key) {
        // Null both when the key is absent and when no data has been added yet.
        return mData != null ? mData.get(key) : null;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public List<KandyEmailContactRecord> getEmails() {
        return mEmails;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public List<KandyPhoneContactRecord> getNumbers() {
        return mNumbers;
    }

    @Override
    public KandyRecord getServerIdentifier() {
        return mServerIdentifier;
    }

    @Override
    public void initFromJson(JSONObject contactJSON) {
        // Each section below has its own try block, so a missing or malformed key is logged and
        // only that section is skipped. Lists are appended to, not replaced: calling this twice on
        // one contact duplicates its numbers and emails. Fields whose keys are missing keep their
        // earlier values.
        String id = null;

        try {
            // contact_id is read with getString, so a missing key logs a warning and leaves mId
            // unchanged.
            id = contactJSON.getString("contact_id");
            setId(id);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        String displayName = null;

        try {
            displayName = contactJSON.getString("display_name");
            setDisplayName(displayName);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        JSONArray addresses;

        try {
            addresses = contactJSON.getJSONArray("addresses_list");
            if (addresses != null) {
                addresses.length();
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }

        JSONArray numbers;

        try {
            numbers = contactJSON.getJSONArray("phones_list");
            if (numbers != null) {
                int len = numbers.length();
                if (len > 0) {
                    // Each element has its own try, so a phone entry missing value or
                    // value_descriptor is logged and skipped while the rest are still added.
                    for (int i = 0; i < numbers.length(); i++) {
                        String number = null;
                        KandyContactRecordType type = null;

                        try {
                            JSONObject e = numbers.getJSONObject(i);
                            number = e.getString("value");
                            type = KandyContactRecordType.fromString(e
                                    .getString("value_descriptor"));
                            KandyPhoneContactRecord phoneNumber =
                                    new KandyPhoneContactRecord(number, type);

                            // A failure to read the identifier is contained here, so the number is
                            // still added, just without a server identifier.
                            try {
                                KandyRecord serverIdentifier = getServerIdentifier(e);
                                if (serverIdentifier != null) {
                                    phoneNumber.setServerIdentifier(serverIdentifier);
                                }
                            } catch (JSONException e1) {
                                KandyLog.w(TAG,
                                        "conversion from JSON failed: " + e1.getLocalizedMessage());
                            } catch (KandyIllegalArgumentException e1) {
                                KandyLog.w(TAG,
                                        "conversion from JSON failed: " + e1.getLocalizedMessage());
                            }
                            addNumber(phoneNumber);
                        } catch (JSONException e3) {
                            KandyLog.w(TAG,
                                    "conversion from JSON failed: " + e3.getLocalizedMessage());
                        }
                    }
                }
            }
        } catch (JSONException e4) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e4.getLocalizedMessage());
        }

        JSONArray emails;

        try {
            emails = contactJSON.getJSONArray("mails_list");
            if (emails != null) {
                int len = emails.length();
                if (len > 0) {
                    for (int i = 0; i < emails.length(); i++) {
                        String email = null;
                        KandyContactRecordType type = null;

                        try {
                            JSONObject e = emails.getJSONObject(i);
                            email = e.getString("value");
                            type = KandyContactRecordType.fromString(e
                                    .getString("value_descriptor"));
                            KandyEmailContactRecord emailContact =
                                    new KandyEmailContactRecord(email, type);

                            // As with phones, a failure to read the identifier still lets the
                            // email be added, only without one.
                            try {
                                KandyRecord serverIdentifier = getServerIdentifier(e);
                                emailContact.setServerIdentifier(serverIdentifier);
                            } catch (JSONException e1) {
                                KandyLog.w(TAG,
                                        "conversion from JSON failed: " + e1.getLocalizedMessage());
                            } catch (KandyIllegalArgumentException e1) {
                                KandyLog.w(TAG,
                                        "conversion from JSON failed: " + e1.getLocalizedMessage());
                            }
                            addEmail(emailContact);
                        } catch (JSONException e3) {
                            KandyLog.w(TAG,
                                    "conversion from JSON failed: " + e3.getLocalizedMessage());
                        }
                    }
                }
            }
        } catch (JSONException e4) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e4.getLocalizedMessage());
        }

        JSONObject by_type;

        try {
            by_type = contactJSON.getJSONObject("data_by_type");
            String firstName = null;
            String lastName = null;
            Iterator<String> iterator = by_type.keys();

            // Every key under data_by_type is stored through addData, including first_name and
            // last_name, which are also kept aside to build a name.
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    String value = by_type.getString(key);
                    addData(key, value);
                    if (key.equals("first_name")) {
                        firstName = value;
                    }

                    if (key.equals("last_name")) {
                        lastName = value;
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }
            }

            // Builds the name from the first and last names. First "X" and last "Y" give "X Y",
            // and only last "Y" gives "Y". With neither, mDisplayName stays as read from
            // display_name.
            String friendlyName = null;
            if (firstName != null) {
                friendlyName = firstName;
            }

            if (lastName != null) {
                if (friendlyName == null) {
                    friendlyName = lastName;
                } else {
                    friendlyName = friendlyName + " " + lastName;
                }
            }

            if (friendlyName != null) {
                // Overrides the display_name read earlier, so a name built from data_by_type wins
                // when both are present.
                mDisplayName = friendlyName;
            }
        } catch (JSONException e5) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e5.getLocalizedMessage());
        }

        try {
            // The contact's own server identifier is read last; if it is missing,
            // mServerIdentifier keeps its previous value.
            mServerIdentifier = getServerIdentifier(contactJSON);
        } catch (JSONException e6) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e6.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e6) {
            KandyLog.w(TAG, "conversion from JSON failed: " + e6.getLocalizedMessage());
        }
    }

    @Override
    public void setDisplayName(String name) {
        mDisplayName = name;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public void setServerIdentifier(KandyRecord serverIdentifier) {
        mServerIdentifier = serverIdentifier;
    }

    /**
     * Builds the inner contact object with the same keys that initFromJson reads, then wraps it
     * under "contact"; pass the inner object, not this result, back to initFromJson. Each put is
     * guarded separately, so a failure drops only that key.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject contactJSONObject = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so an unset id or display name
            // is simply absent from the output.
            contactJSONObject.put("contact_id", mId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        try {
            contactJSONObject.put("display_name", mDisplayName);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        //**mData js create
        if (mData != null && !mData.isEmpty()) {
            JSONObject mDataJSONObject = new JSONObject(mData);
            if (mDataJSONObject != null) {
                try {
                    contactJSONObject.put("data_by_type", mDataJSONObject);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        //**serverIdentifier js create
        if (mServerIdentifier != null) {
            parseServerIdentifier(contactJSONObject, mServerIdentifier);
        }

        //** mail js create
        if (mEmails != null && !mEmails.isEmpty()) {
            JSONArray mailsListlArray = new JSONArray();
            int mailsCounter = 0;
            while (mailsCounter < mEmails.size()) {
                KandyEmailContactRecord email = mEmails.get(mailsCounter);
                String address = null;
                KandyContactRecordType type = null;
                JSONObject mailsJSONObject = new JSONObject();
                // If a put fails partway, the exception is logged and the partly filled entry is
                // still appended below.
                try {
                    address = email.getAddress();
                    mailsJSONObject.put("value", address);
                    type = email.getType();
                    // The type is written with toString, while initFromJson reads it back through
                    // KandyContactRecordType.fromString.
                    mailsJSONObject.put("value_descriptor", type.toString());

                    KandyRecord serverID = email.getServerIdentifier();
                    if (serverID != null) {
                        parseServerIdentifier(mailsJSONObject, serverID);
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }

                //*** add each email_list js to mailsListlArray
                mailsListlArray.put(mailsJSONObject);
                mailsCounter++;
            }

            //*** add email_list js to contact_js
            if (mailsListlArray != null) {
                try {
                    contactJSONObject.put("mails_list", mailsListlArray);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        //** phone js create
        if (mNumbers != null && !mNumbers.isEmpty()) {
            JSONArray numberListJSONArray = new JSONArray();
            int numbersCounter = 0;
            while (numbersCounter < mNumbers.size()) {
                KandyPhoneContactRecord phone = mNumbers.get(numbersCounter);
                String number = null;
                KandyContactRecordType type = null;
                JSONObject phoneJSONObject = new JSONObject();
                // Same steps as for emails: value, value_descriptor, then an optional
                // server_identifier, with a partly filled entry still appended on failure.
                try {
                    number = phone.getNumber();
                    phoneJSONObject.put("value", number);
                    type = phone.getType();
                    phoneJSONObject.put("value_descriptor", type.toString());

                    KandyRecord serverID = phone.getServerIdentifier();
                    if (serverID != null) {
                        parseServerIdentifier(phoneJSONObject, serverID);
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }

                //*** add each phone_list js to numberListJSONArray
                numberListJSONArray.put(phoneJSONObject);
                numbersCounter++;
            }

            //*** add phones_list js to contact_js
            if (numberListJSONArray != null) {
                try {
                    contactJSONObject.put("phones_list", numberListJSONArray);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
                }
            }
        }

        //*** add contact_js to jsonObjectToReturn
        try {
            jsonObject.put("contact", contactJSONObject);
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }

        // Logs the inner contact object, not the wrapper returned to the caller.
        KandyLog.d(TAG, "conversion to JSON: " + contactJSONObject);

        return jsonObject;

    }

    @Override
    public String toString() {
        // Joins display name, numbers, emails and data with single spaces; a null display name
        // prints as "null", and missing collections print as empty strings.
        StringBuilder sb = new StringBuilder();

        sb.append(mDisplayName);
        sb.append(" ");
        sb.append(mNumbers != null ? mNumbers : "");
        sb.append(" ");
        sb.append(mEmails != null ? mEmails : "");
        sb.append(" ");
        sb.append(mData != null ? mData : "");

        return sb.toString();
    }
}
