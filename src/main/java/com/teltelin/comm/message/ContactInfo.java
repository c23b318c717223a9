package com.teltelin.comm.message;

/**
 * The details of a hinted contact, as the contact hint loader hands them on.
 */
public final class ContactInfo extends UserDetails {

    public ContactInfo(byte[] payload) {
        super(payload);
    }

    public ContactInfo(UserDetails details) {
        super(details);
    }
}
