package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * A contact's address or number with its kind, and the Kandy user it belongs to when the server knows one.
 */
public abstract class KandyContactRecord {

    private final String mValue;
    private final KandyContactRecordType mType;
    private KandyRecord mServerIdentifier;

    protected KandyContactRecord(String value, KandyContactRecordType type) {
        mValue = value;
        mType = type;
    }

    protected String getValue() {
        return mValue;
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
        return mType + ":" + mValue;
    }
}
