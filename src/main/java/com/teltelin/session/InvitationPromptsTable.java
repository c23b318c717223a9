package com.teltelin.session;

import android.database.Cursor;

/**
 * "Invitation_Prompts_Table": how often the user was offered to invite a number to teltelin.
 */
public final class InvitationPromptsTable extends DatabaseTable {

	public InvitationPromptsTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Invitation_Prompts_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "Number TEXT NOT NULL UNIQUE, PromptCount INTEGER NOT NULL";
	}

	/** Counts one more prompt for the number and returns the new count. */
	public int getPromptCount(String number) {
		Cursor c = getReadableDatabase().query(getName(), new String[] { "PromptCount" }, "Number = ?", new String[] { number }, null, null, null);
		int count;
		try {
			count = c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
		count++;
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + getName() + " (Number, PromptCount) VALUES (?, ?)", new Object[] { number, count });
		return count;
	}
}
