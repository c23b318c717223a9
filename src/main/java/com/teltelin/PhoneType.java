package com.teltelin;

import android.provider.ContactsContract;

/**
 * The kind of a phone number, with the Android contacts type as its id.
 */
public enum PhoneType {
	HOME(ContactsContract.CommonDataKinds.Phone.TYPE_HOME),
	MOBILE(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),
	WORK(ContactsContract.CommonDataKinds.Phone.TYPE_WORK),
	OTHER(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

	private final int id;

	PhoneType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The type of an Android contacts phone type; OTHER for the rest. */
	public static PhoneType fromId(int id) {
		for (PhoneType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return OTHER;
	}
}
