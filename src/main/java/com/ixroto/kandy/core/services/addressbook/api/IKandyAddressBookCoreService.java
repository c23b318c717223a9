/*
 * Sets out the address-book operations that a core service offers on top of the REST contract it
 * extends. These cover personal contacts, uploading and fetching device address-book hints,
 * reading device contacts with filters, and the domain directory. Results come back through
 * listener callbacks rather than return values, and every method returns void.
 */
package com.ixroto.kandy.core.services.addressbook.api;

import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;
import com.ixroto.kandy.core.services.addressbook.cb.KandyGetAddressBookListener;
import com.ixroto.kandy.core.services.addressbook.model.KandyAddressBookUploadPersonalParams;

/**
 * An implementation must also meet the IKandyRestAPI contract, since this interface extends it.
 */
public interface IKandyAddressBookCoreService extends IKandyRestAPI {

    void addContactToPersonalAddressBook(KandyContactParams params, KandyContactListener listner);

    /**
     * The upload reports only success or failure through the generic response listener; no parsed
     * data comes back.
     */
    public void uploadDeviceAddressBook(KandyAddressBookUploadPersonalParams params, KandyResponseListener listener);

    /**
     * Takes the address-book listener type, whose success callback receives a list of contact
     * hints rather than contacts.
     */
    public void getDeviceAddressBook(KandyGetAddressBookListener listener);

    void getDeviceContacts(KandyDeviceContactsFilter[] filter, KandyContactsListener listener);

    void getPersonalAddressBook(KandyContactsListener listener);

    void getDomainDirectoryContacts(KandyContactsListener listener);

    /**
     * The result count is passed as a String, and ascending sets the sort direction of the
     * filtered directory results.
     */
    void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean ascending, String numResults, KandyContactsListener listener);

    void removePersonalAddressBookContact(String contactId, KandyResponseListener listener);

    /**
     * The register and unregister pair appears here so callers can subscribe through the interface
     * without knowing the base class.
     */
    void registerNotificationListener(KandyAddressBookServiceNotificationListener listener);

    void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener);

    void searchDeviceContacts(String searchString, KandyDeviceContactsFilter[] filter, KandyContactsListener listener);
}
