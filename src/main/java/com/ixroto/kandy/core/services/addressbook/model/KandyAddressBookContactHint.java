/*
 * Adds a hint type to a contact built with the identity constructor. KandyDeviceContactsHandler
 * creates these with COMMUNITY for each server hint it keeps.
 */
package com.ixroto.kandy.core.services.addressbook.model;

import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;

public class KandyAddressBookContactHint extends KandyAddressBookContact {

    private KandyHintType mHintType;

    public enum KandyHintType{
        UNKNOWN,
        /**
         * Matches the lowercase "community" hintType string that KandyDeviceContactsHandler
         * compares against.
         */
        COMMUNITY
    }

    public KandyAddressBookContactHint(String contactID, String user, String fullUserID, String domainName, String firstName, String lastName, KandyPhoneContactRecord kandyPhoneContactRecord, KandyHintType hintType) {
        super(contactID, user, fullUserID, domainName, firstName, lastName, kandyPhoneContactRecord);
        mHintType = hintType;
    }

    public KandyAddressBookContactHint.KandyHintType getHintType() {
        return mHintType;
    }

    public void setHintType(KandyAddressBookContactHint.KandyHintType hintType) {
        this.mHintType = hintType;
    }

    @Override
    public String toString() {
        // Puts the hint type first and then nests the parent's full description.
        return "KandyAddressBookContactHint [mHintType=" + mHintType + ", " + super.toString() + "]";
    }
}
