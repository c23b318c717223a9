package com.teltelin.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltelin.UserId;

/**
 * "SelfTable": the profile of the logged-in user (nickname and mood), one row a user.
 */
public final class SelfTable extends DatabaseTable {

	public SelfTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "SelfTable";
	}

	@Override
	protected String getColumnsDefinition() {
		return "Service INTEGER NOT NULL, UserId TEXT NOT NULL UNIQUE, Nickname TEXT, Mood TEXT";
	}

	/** Stores the user's nickname and mood. */
	public void save(UserId user, String nickname, String mood) {
		ContentValues values = new ContentValues();
		values.put("Service", user.getServiceId().getCode());
		values.put("UserId", user.getId());
		values.put("Nickname", nickname);
		values.put("Mood", mood);
		getWritableDatabase().insertWithOnConflict(getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The stored {nickname, mood} of the user, null when nothing is stored. */
	public String[] load(UserId user) {
		Cursor c = getReadableDatabase().query(getName(), new String[] { "Nickname", "Mood" }, "UserId = ?", new String[] { user.getId() }, null, null,
				null);
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
		}
	}
}
