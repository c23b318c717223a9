/*
 * Declares address book operations over three sources: the device's contacts, the user's personal
 * address book, and the domain directory. Queries report through a contacts listener, and add or
 * remove report through their own listeners. Registered notification listeners hear about changes
 * to the device's address book. KandyAddressBookService passes each call on unchanged.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * The device's contacts, the user's personal address book and the domain directory.
 */
public interface IKandyAddressBookService {

    void getDeviceContacts(KandyDeviceContactsFilter[] filters, KandyContactsListener listener);

    void getPersonalAddressBook(KandyContactsListener listener);

    void addContactToPersonalAddressBook(KandyContactParams params, KandyContactListener listener);

    void removePersonalAddressBookContact(String contactId, KandyResponseListener listener);

    void getDomainDirectoryContacts(KandyContactsListener listener);

    void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean caseSensitive, String searchString, KandyContactsListener listener);

    void registerNotificationListener(KandyAddressBookServiceNotificationListener listener);

    void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener);
}
