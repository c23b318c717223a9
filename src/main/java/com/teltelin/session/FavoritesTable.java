package com.teltelin.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltelin.Buddy;
import com.teltelin.BuddyNameType;
import com.teltelin.CallType;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.contacts.ContactManager;

import java.util.ArrayList;

/**
 * "Favorites_Table": the favourite contacts, by device contact id, in the order they were added,
 * with the action the favourites widget takes on each (its call type: the chat of an app user, else
 * a phone call, unless the contact carries one).
 */
public final class FavoritesTable extends DatabaseTable {

	public FavoritesTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Favorites_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "ContactId INTEGER NOT NULL UNIQUE, UserId TEXT, Service INTEGER, Name TEXT, Number TEXT, Action INTEGER, AppUser INTEGER";
	}

	/** Adds the contact; a contact already there is replaced. */
	public void add(Buddy buddy) {
		ContentValues values = new ContentValues();
		values.put("ContactId", buddy.getContactId());
		if (buddy.getUserId() != null) {
			values.put("UserId", buddy.getUserId().getId());
			values.put("Service", buddy.getUserId().getServiceId().getCode());
		}
		values.put("Name", buddy.getName());
		values.put("Number", buddy.getPhoneNumber());
		CallType action = buddy.getActionDetail() != null ? buddy.getActionDetail()
				: buddy.isTeltelinUser() ? CallType.TELTELIN_CHAT : CallType.GSM_VOICE_CALL;
		values.put("Action", action.getValue());
		values.put("AppUser", buddy.isTeltelinUser() ? 1 : 0);
		getWritableDatabase().insertWithOnConflict(getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void remove(long contactId) {
		getWritableDatabase().delete(getName(), "ContactId = ?", new String[] { String.valueOf(contactId) });
	}

	public boolean contains(long contactId) {
		Cursor c = getReadableDatabase().query(getName(), new String[] { "_id" }, "ContactId = ?", new String[] { String.valueOf(contactId) },
				null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** The favourites with their current device contact data where the contact manager finds them. */
	public ArrayList<Buddy> getFavorites(ContactManager contacts) {
		ArrayList<Buddy> result = new ArrayList<Buddy>();
		for (Buddy stored : getFavorites()) {
			Buddy current = contacts.getContact(stored.getContactId());
			if (current != null) {
				current.setUserId(stored.getUserId());
				current.setCallType(stored.getCallType());
				current.setTeltelinUser(stored.isTeltelinUser());
			}
			result.add(current != null ? current : stored);
		}
		return result;
	}

	/** The favourites as they were stored. */
	public ArrayList<Buddy> getFavorites() {
		ArrayList<Buddy> result = new ArrayList<Buddy>();
		Cursor c = getReadableDatabase().query(getName(), null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Buddy buddy = new Buddy(c.getLong(c.getColumnIndexOrThrow("ContactId")), c.getString(c.getColumnIndexOrThrow("Name")),
						BuddyNameType.DISPLAY_NAME, c.getString(c.getColumnIndexOrThrow("Number")), false);
				String userId = c.getString(c.getColumnIndexOrThrow("UserId"));
				if (userId != null) {
					buddy.setUserId(new UserId(userId, TServiceId.fromCode(c.getInt(c.getColumnIndexOrThrow("Service")))));
				} else if (buddy.getPhoneNumber() != null) {
					// a contact that is no app user is reached by its number
					buddy.setUserId(new UserId(buddy.getPhoneNumber()));
				}
				buddy.setCallType(CallType.fromValue(c.getInt(c.getColumnIndexOrThrow("Action"))));
				buddy.setTeltelinUser(c.getInt(c.getColumnIndexOrThrow("AppUser")) != 0);
				result.add(buddy);
			}
		} finally {
			c.close();
		}
		return result;
	}
}
