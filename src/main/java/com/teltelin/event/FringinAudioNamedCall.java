/*
 * Fringin audio call created with a contact name, which the constructor stores and passes to
 * setName.
 */
package com.teltelin.event;

public final class FringinAudioNamedCall extends FringinAudioCall {

    protected String contactName;

    public FringinAudioNamedCall(String name) {
        this.contactName = name;
        setName(contactName);
    }
}
