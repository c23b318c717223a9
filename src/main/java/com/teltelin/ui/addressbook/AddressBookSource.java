package com.teltelin.ui.addressbook;

/**
 * Which contacts a contacts screen opens on ("CONTACTS_VIEW" extra)
 */
public enum AddressBookSource {
	NONE,
	ALL_CONTACTS,
	TELTELIN_CONTACTS
}
