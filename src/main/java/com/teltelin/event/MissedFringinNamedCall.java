/*
 * Missed fringin call created with a contact name, which the constructor stores and passes to
 * setName.
 */
package com.teltelin.event;

public final class MissedFringinNamedCall extends MissedFringinCall {

    protected String contactName;

    public MissedFringinNamedCall(String name) {
        this.contactName = name;
        setName(contactName);
    }
}
