/*
 * Holds one address-book contact in one of two shapes. The first is a server identity (contact id,
 * user, full user id and domain) with a single primary phone record. The second is just a first
 * and last name plus a list of phone records. The identity constructor leaves the number list
 * null, and the name-and-numbers constructor leaves the ids and primary null.
 * KandyAddressBookContactParams reads the names and numbers to build upload JSON, and
 * KandyAddressBookContactHint uses the identity shape.
 */
package com.ixroto.kandy.core.services.addressbook.model;

import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;

import java.util.ArrayList;
import java.util.List;

public class KandyAddressBookContact {
    private String mContactID;
    private String mFullUserID;
    private String mDomainName;
    private String mFirstName;
    private String mLastName;
    /**
     * The single phone record from the identity constructor. Contacts built that way have a null
     * number list, so KandyAddressBookContactParams.toJSON returns null for them unless setNumbers
     * is called.
     */
    private KandyPhoneContactRecord mPrimary;

    private String mUser;
    /**
     * Set only by the second constructor or setNumbers, and stored as the given reference. Later
     * changes the caller makes to that list show up here and in the uploaded JSON.
     */
    private List<KandyPhoneContactRecord> mNumbers;

    public KandyAddressBookContact(String contactID, String user, String fullUserID, String domainName, String firstName, String lastName,
                                   KandyPhoneContactRecord kandyPhoneContactRecord) {
        this.mContactID = contactID;
        this.mUser = user;
        this.mFullUserID = fullUserID;
        this.mDomainName = domainName;
        this.mFirstName = firstName;
        this.mLastName = lastName;
        this.mPrimary = kandyPhoneContactRecord;
    }

    public KandyAddressBookContact(String firstName, String lastName,
                                   List<KandyPhoneContactRecord> numbers){
        this.mFirstName = firstName;
        this.mLastName = lastName;
        this.mNumbers = numbers;
    }

    public String getContactID() {
        return mContactID;
    }

    public String getDomainName() {
        return mDomainName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getFullUserID() {
        return mFullUserID;
    }

    public String getLastName() {
        return mLastName;
    }

    public List<KandyPhoneContactRecord> getNumbers() {
        return mNumbers;
    }

    public KandyPhoneContactRecord getPrimary() {
        return mPrimary;
    }

    public String getUser() {
        return mUser;
    }

    public void setContactID(String mContactID) {
        this.mContactID = mContactID;
    }

    public void setDomainName(String mDomainName) {
        this.mDomainName = mDomainName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public void setFullUserID(String mFullUserID) {
        this.mFullUserID = mFullUserID;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    /**
     * Accepts only an ArrayList, even though the field and the second constructor take any List.
     */
    public void setNumbers(ArrayList<KandyPhoneContactRecord> mNumbers) {
        this.mNumbers = mNumbers;
    }

    public void setPrimary(KandyPhoneContactRecord mPrimary) {
        this.mPrimary = mPrimary;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    @Override
    public String toString() {
        // Prints every field, including the ones left null by whichever constructor was used. For
        // example, a contact built from names and numbers shows "mContactID=null" and
        // "mPrimary=null".
        return "KandyAddressBookContact [mContactID=" + mContactID + ", mUser=" + mUser + ", mFullUserID="
                + mFullUserID + ", mDomainName=" + mDomainName + ", mFirstName=" + mFirstName + ", mLastName="
                + mLastName + ", mPrimary=" + mPrimary + ", mNumbers=" + mNumbers + "]";
    }
}
