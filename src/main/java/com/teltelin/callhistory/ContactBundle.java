/*
 * Serializable holder pairing a contact's name, label and number with its list of ContactField
 * entries.
 */
package com.teltelin.callhistory;

import com.teltelin.ContactField;

import java.io.Serializable;
import java.util.ArrayList;

public final class ContactBundle implements Serializable {
    public String name;
    public String label;
    public String number;
    public ArrayList<ContactField> entries;
}
