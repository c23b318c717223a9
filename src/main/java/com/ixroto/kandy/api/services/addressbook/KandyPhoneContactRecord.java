package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * A contact's number with its kind, and the Kandy user it belongs to when the server knows one.
 */
public class KandyPhoneContactRecord {

    private final String mNumber;
    private final KandyContactRecordType mType;
    private KandyRecord mServerIdentifier;

    public KandyPhoneContactRecord(String number, KandyContactRecordType type) {
        mNumber = number;
        mType = type;
    }

    public String getNumber() {
        return mNumber;
    }

    public KandyContactRecordType getType() {
        return mType;
    }

    public KandyRecord getServerIdentifier() {
        return mServerIdentifier;
    }

    public void setServerIdentifier(KandyRecord serverIdentifier) {
        mServerIdentifier = serverIdentifier;
    }

    @Override
    public String toString() {
        return mType + ":" + mNumber;
    }
}
