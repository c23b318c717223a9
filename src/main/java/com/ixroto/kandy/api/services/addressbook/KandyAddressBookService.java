/*
 * Public address book service, created lazily as a singleton, that keeps no state of its own. Each
 * of its eight methods looks up KandyCore's routing on every call and passes the arguments
 * unchanged to the routing's address book service, which answers the listener. Because the lookup
 * happens on every call, this class always uses whatever service the routing returns at that
 * moment.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Address book facade: hands each call to the routed address book core service.
 */
public class KandyAddressBookService implements IKandyAddressBookService {

    private static final String TAG = KandyAddressBookService.class.getSimpleName();
    private static KandyAddressBookService sInstance = null;

    private KandyAddressBookService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that simultaneous first calls still create only one instance. The
     * constructor is private, so this is the only way to get one.
     */
    public synchronized static KandyAddressBookService getInstance() {
        if (sInstance == null) {
            sInstance = new KandyAddressBookService();
        }
        return sInstance;
    }

    @Override
    public void getDeviceContacts(KandyDeviceContactsFilter[] filters, KandyContactsListener listener) {
        KandyCore.getInstance().getRouting().getAddressBookService().getDeviceContacts(filters, listener);
    }

    @Override
    public void getPersonalAddressBook(KandyContactsListener listener) {
        KandyCore.getInstance().getRouting().getAddressBookService().getPersonalAddressBook(listener);
    }

    @Override
    public void addContactToPersonalAddressBook(KandyContactParams params, KandyContactListener listener) {
        KandyCore.getInstance().getRouting().getAddressBookService().addContactToPersonalAddressBook(params, listener);
    }

    @Override
    public void removePersonalAddressBookContact(String contactId, KandyResponseListener listener) {
        KandyCore.getInstance().getRouting().getAddressBookService().removePersonalAddressBookContact(contactId, listener);
    }

    @Override
    public void getDomainDirectoryContacts(KandyContactsListener listener) {
        KandyCore.getInstance().getRouting().getAddressBookService().getDomainDirectoryContacts(listener);
    }

    @Override
    public void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter, boolean caseSensitive, String searchString, KandyContactsListener listener) {
        // This class checks neither the filter, the case flag nor the search text, so null or
        // empty values reach the routed service exactly as given.
        KandyCore.getInstance().getRouting().getAddressBookService().getFilteredDomainDirectoryContacts(filter, caseSensitive, searchString, listener);
    }

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        // This class keeps no list of listeners. Both registration and removal are passed on, so
        // each register call should be paired with an unregister of the same instance.
        KandyCore.getInstance().getRouting().getAddressBookService().registerNotificationListener(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        KandyCore.getInstance().getRouting().getAddressBookService().unregisterNotificationListener(listener);
    }
}
