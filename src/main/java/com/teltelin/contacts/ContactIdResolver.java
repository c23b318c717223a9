/*
 * Maps a phone number or user id, with an optional display name, to a device contact id; every
 * overload ends in resolve(String, String), which tries its sources in order and stops at the
 * first id.
 */
package com.teltelin.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.teltelin.Buddy;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;

/**
 * Finds the device contact of a number, else of an app user's id (the contact marked as that user), else of a
 * display name; -1 when there is none
 */
public final class ContactIdResolver {

	private ContactIdResolver() {
	}

	public static long resolve(String number, String displayName) {
		long contactId = TextUtils.isEmpty(number) ? -1 : Buddy.lookupContactId(number);
		// Consulted only when the number lookup found nothing; an empty number also reaches here,
		// with contactId still -1.
		Buddy appUser = contactId == -1 ? Buddy.getAppUserContact(number) : null;
		if (appUser != null) {
			contactId = appUser.getContactId();
		}
		if (contactId == -1 && !TextUtils.isEmpty(displayName)) {
			contactId = findByName(displayName);
		}
		return contactId;
	}

	public static long resolve(UserId userId, String displayName) {
		// A null user id gives a null number, so only the name search can match.
		return resolve(userId == null ? null : userId.getPhoneNumber(), displayName);
	}

	public static long resolve(String number) {
		return resolve(number, null);
	}

	public static long resolveContactId(String number, String displayName) {
		return resolve(number, displayName);
	}

	static long findByName(String displayName) {
		Cursor cursor = TeltelinApplication.getInstance().getAppContext().getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
				ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { displayName }, null);
		if (cursor == null) {
			return -1;
		}
		try {
			// The display name must match exactly; when several contacts share it, the first row
			// the provider returns wins, and the cursor is closed either way.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
