package com.ixroto.kandy.api.services.addressbook;

/**
 * Which field of the domain directory a search looks in.
 */
public enum KandyDomainContactFilter {
    ALL,
    FIRST_AND_LAST_NAME,
    USER_ID,
    PHONE
}
