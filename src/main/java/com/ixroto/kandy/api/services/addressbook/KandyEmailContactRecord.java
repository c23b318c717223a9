package com.ixroto.kandy.api.services.addressbook;

/**
 * A contact's address with its kind, and the Kandy user it belongs to when the server knows one.
 */
public class KandyEmailContactRecord extends KandyContactRecord {

    public KandyEmailContactRecord(String address, KandyContactRecordType type) {
        super(address, type);
    }

    public String getAddress() {
        return getValue();
    }
}
