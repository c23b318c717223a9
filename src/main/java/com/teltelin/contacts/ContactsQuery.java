package com.teltelin.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.teltelin.TeltelinApplication;

/**
 * Dial pad search over the device phone numbers: a name matching the keypad letters (t9, a GLOB
 * of one bracket group per key such as "[2ABC][3DEF]") or a number holding the typed digits.
 * Rows have _id, contact_id, display_name and data1 (the number), one per contact and number: the app's own raw
 * contacts (account type com.m2.sync), which repeat a marked app user's number, are left out.
 */
public class ContactsQuery {

	static final String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

	protected ContactsQuery() {
	}

	public static Cursor query(String t9, String digits) {
		String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NOT ?";
		String[] args = new String[] { "com.m2.sync" };
		if (t9.length() > 0 || digits.length() > 0) {
			selection += " AND (UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") GLOB ? OR "
					+ ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?)";
			args = new String[] { "com.m2.sync", "*" + t9 + "*", "%" + digits + "%" };
		}
		return TeltelinApplication.getInstance().getAppContext().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, selection, args,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
	}
}
