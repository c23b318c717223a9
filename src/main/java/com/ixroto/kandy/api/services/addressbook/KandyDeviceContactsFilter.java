package com.ixroto.kandy.api.services.addressbook;

/**
 * Which of the device's contacts are read.
 */
public enum KandyDeviceContactsFilter {
    ALL,
    HAS_PHONE_NUMBER,
    HAS_EMAIL_ADDRESS,
    IS_FAVORITE
}
