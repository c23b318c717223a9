package com.ixroto.kandy.api.services.addressbook;

/**
 * Told when the device's address book changes.
 */
public interface KandyAddressBookServiceNotificationListener {

    void onDeviceAddressBookChanged();
}
