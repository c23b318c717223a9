package com.teltelin.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.teltelin.TeltelinApplication;

/**
 * Dial pad search over the device phone numbers: a name matching the keypad letters (t9, a GLOB
 * of one bracket group per key such as "[2ABC][3DEF]") or a number holding the typed digits.
 * Rows have _id, contact_id, display_name and data1 (the number).
 */
public class ContactsQuery {

	static final String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

	protected ContactsQuery() {
	}

	public static Cursor query(String t9, String digits) {
		String selection = null;
		String[] args = null;
		if (t9.length() > 0 || digits.length() > 0) {
			selection = "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") GLOB ? OR "
					+ ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
			args = new String[] { "*" + t9 + "*", "%" + digits + "%" };
		}
		return TeltelinApplication.getInstance().getAppContext().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, selection, args,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
	}
}
