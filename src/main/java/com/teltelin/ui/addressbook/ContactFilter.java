package com.teltelin.ui.addressbook;

/**
 * Which contacts a contacts list page shows
 */
public enum ContactFilter {
	ALL_CONTACTS,
	TELTELIN_CONTACTS,
	FAVORITES,
	MVAS,
	SUB_BRAND_CONTACTS
}
