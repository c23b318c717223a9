package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * A contact's address with its kind, and the Kandy user it belongs to when the server knows one.
 */
public class KandyEmailContactRecord {

    private final String mAddress;
    private final KandyContactRecordType mType;
    private KandyRecord mServerIdentifier;

    public KandyEmailContactRecord(String address, KandyContactRecordType type) {
        mAddress = address;
        mType = type;
    }

    public String getAddress() {
        return mAddress;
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
        return mType + ":" + mAddress;
    }
}
