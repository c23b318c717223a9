/*
 * Defines the table of contacts kept apart from the device contacts and maps its rows to and from
 * Buddy objects: saveContact writes a row keyed by contact id, the queries turn rows back into
 * contacts through readAll, and deletions go by contact id. A row may lack a user id, and then its
 * Service stays NULL too.
 */
package com.teltelin.session;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.BuddyNameType;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.callhistory.CallSource;

import java.util.ArrayList;
import java.util.Vector;

/**
 * "Teltelin_Contacts_Table": the contacts that are not in the device contacts (alien, shared, remote address
 * book, MVAS), each with its own contact id and source.
 */
public final class ContactsTable2 extends DatabaseTable {

	public ContactsTable2(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Teltelin_Contacts_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "ContactId INTEGER NOT NULL UNIQUE, UserId TEXT, Service INTEGER, Name TEXT, Number TEXT, Source TEXT NOT NULL, SendMessages INTEGER";
	}

	@Override
	public Vector<String> getAlterQueries() {
		Vector<String> queries = new Vector<String>();
		queries.add("ALTER TABLE " + getName() + " ADD COLUMN SendMessages INTEGER");
		return queries;
	}

	/** Stores the contact with its source, replacing the row of the same contact id. */
	public void saveContact(Buddy buddy) {
		ContentValues values = new ContentValues();
		values.put("ContactId", buddy.getContactId());
		if (buddy.getUserId() != null) {
			values.put("UserId", buddy.getUserId().getId());
			values.put("Service", buddy.getUserId().getServiceId().getCode());
		}
		values.put("Name", buddy.getName());
		values.put("Number", buddy.getPhoneNumber());
		values.put("Source", buddy.getSource().name());
		values.put("SendMessages", buddy.isSendMessages() ? 1 : 0);
		// CONFLICT_REPLACE works through the UNIQUE ContactId: an existing row for that contact is
		// deleted and the new one inserted with a fresh _id.
		getWritableDatabase().insertWithOnConflict(getName(), null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The contacts of a source whose name starts with filter, in name order when sorted. */
	public ArrayList<Buddy> getContacts(String filter, boolean sorted, CallSource source) {
		// The filter is a LIKE prefix, so % or _ inside it act as wildcards; a NULL name is
		// treated as empty and matches an empty filter.
		Cursor c = getReadableDatabase().query(getName(), null, "Source = ? AND IFNULL(Name, '') LIKE ?",
				new String[] { source.name(), filter + "%" }, null, null, sorted ? "Name COLLATE NOCASE" : null);
		return readAll(c);
	}

	/** The contact with this number, null when there is none. */
	public Buddy findByNumber(String number) {
		// Only the first row read is returned when several share the number.
		Cursor c = getReadableDatabase().query(getName(), null, "Number = ?", new String[] { number }, null, null, null);
		ArrayList<Buddy> found = readAll(c);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The contact id of a user, -1 when it is not here. */
	public long getContactId(UserId userId) {
		Cursor c = getReadableDatabase().query(getName(), new String[] { "ContactId" }, "UserId = ? AND Service = ?",
				new String[] { userId.getId(), String.valueOf(userId.getServiceId().getCode()) }, null, null, null);
		try {
			// With no matching row the result is -1, which contains tests for.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	public boolean contains(UserId userId) {
		return getContactId(userId) != -1;
	}

	public void deleteContact(long contactId) {
		getWritableDatabase().delete(getName(), "ContactId = ?", new String[] { String.valueOf(contactId) });
	}

	public void remove(long contactId) {
		deleteContact(contactId);
	}

	private static ArrayList<Buddy> readAll(Cursor c) {
		ArrayList<Buddy> result = new ArrayList<Buddy>();
		try {
			while (c.moveToNext()) {
				long contactId = c.getLong(c.getColumnIndexOrThrow("ContactId"));
				String number = c.getString(c.getColumnIndexOrThrow("Number"));
				String name = c.getString(c.getColumnIndexOrThrow("Name"));
				// A NULL SendMessages, as in rows from before the column was added, reads as 0 and
				// so false.
				boolean send = c.getInt(c.getColumnIndexOrThrow("SendMessages")) != 0;
				// Contact ids below -1 become BuddyInfo, others plain Buddy; for example -5 gives
				// a BuddyInfo, while -1 and 42 give a Buddy.
				Buddy buddy = contactId < -1 ? new BuddyInfo(contactId, name, BuddyNameType.DISPLAY_NAME, number, send)
						: new Buddy(contactId, name, BuddyNameType.DISPLAY_NAME, number, send);
				String userId = c.getString(c.getColumnIndexOrThrow("UserId"));
				if (userId != null) {
					buddy.setUserId(new UserId(userId, TServiceId.fromCode(c.getInt(c.getColumnIndexOrThrow("Service")))));
				}
				// Source holds a CallSource constant name as saveContact stored it; an unknown
				// name makes valueOf throw.
				buddy.setSource(CallSource.valueOf(c.getString(c.getColumnIndexOrThrow("Source"))));
				result.add(buddy);
			}
		} finally {
			c.close();
		}
		return result;
	}
}
