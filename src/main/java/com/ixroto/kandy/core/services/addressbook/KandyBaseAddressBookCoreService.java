/*
 * Lets address-book service implementations forward device address-book change events to any
 * number of registered listeners. The class is itself one such listener, so when it is notified it
 * passes the event on to every listener in its own set.
 */
package com.ixroto.kandy.core.services.addressbook;

import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.core.services.addressbook.api.IKandyAddressBookCoreService;

import java.util.HashSet;
import java.util.Set;

public abstract class KandyBaseAddressBookCoreService implements KandyAddressBookServiceNotificationListener, IKandyAddressBookCoreService {

    /**
     * Stays null until the first registration. Because it is a HashSet, registering the same
     * listener twice keeps one entry, so that listener is called once per event.
     */
    protected Set<KandyAddressBookServiceNotificationListener> mListeners;



    @Override
    public void onDeviceAddressBookChanged() {
        if (mListeners != null) {
            for (KandyAddressBookServiceNotificationListener listener : mListeners) {
                listener.onDeviceAddressBookChanged();
            }
        }
    }

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        if (mListeners == null) {
            mListeners = new HashSet<KandyAddressBookServiceNotificationListener>();
        }
        mListeners.add(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
