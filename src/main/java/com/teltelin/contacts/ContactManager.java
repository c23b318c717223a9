package com.teltelin.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.teltelin.Buddy;
import com.teltelin.BuddyNameType;
import com.teltelin.TeltelinApplication;

/**
 * Reads contacts of the device address book by id
 */
public final class ContactManager {

	private static final ContactManager INSTANCE = new ContactManager();

	private ContactManager() {
	}

	public static ContactManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The contact with its name and first number (and its user id when it is a marked app user), or null when
	 * the address book has no such contact
	 */
	public Buddy getContact(long contactId) {
		Cursor cursor = TeltelinApplication.getInstance().getAppContext().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsQuery.PROJECTION,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Buddy buddy = new Buddy(contactId, cursor.getString(2), BuddyNameType.DISPLAY_NAME, cursor.getString(3), false);
			Buddy appUser = Buddy.getAppUserContact(contactId);
			buddy.setUserId(appUser != null ? appUser.getUserId() : null);
			return buddy;
		} finally {
			cursor.close();
		}
	}
}
