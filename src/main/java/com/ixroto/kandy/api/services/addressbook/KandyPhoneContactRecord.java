package com.ixroto.kandy.api.services.addressbook;

/**
 * A contact's number with its kind, and the Kandy user it belongs to when the server knows one.
 */
public class KandyPhoneContactRecord extends KandyContactRecord {

    public KandyPhoneContactRecord(String number, KandyContactRecordType type) {
        super(number, type);
    }

    public String getNumber() {
        return getValue();
    }
}
