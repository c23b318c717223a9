package com.teltelin.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.session.DatabaseTable;
import com.teltelin.session.SessionDatabase;

/**
 * "Groups_Table": the participants of each group chat, one row a participant.
 */
public final class GroupsTable extends DatabaseTable {

	public GroupsTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Groups_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "GroupId TEXT NOT NULL, Service INTEGER NOT NULL, UserId TEXT NOT NULL, UNIQUE(GroupId, Service, UserId)";
	}

	private static GroupsTable get() {
		return (GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table");
	}

	/** A service whose users are services themselves (the echo test service), not people. */
	public static boolean isServiceContact(TServiceId serviceId) {
		return serviceId == TServiceId.EOFEchoServiceId;
	}

	/** True when the user id names a stored group. */
	public static boolean isGroup(UserId id) {
		Cursor c = get().getReadableDatabase().query("Groups_Table", new String[] { "_id" }, "GroupId = ?", new String[] { id.getId() }, null, null,
				null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void addParticipant(UserId groupId, UserId user) {
		ContentValues values = new ContentValues();
		values.put("GroupId", groupId.getId());
		values.put("Service", user.getServiceId().getCode());
		values.put("UserId", user.getId());
		getWritableDatabase().insertWithOnConflict(getName(), null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeParticipant(UserId groupId, UserId user) {
		getWritableDatabase().delete(getName(), "GroupId = ? AND Service = ? AND UserId = ?",
				new String[] { groupId.getId(), String.valueOf(user.getServiceId().getCode()), user.getId() });
	}

	public static boolean isParticipant(UserId groupId, UserId user) {
		Cursor c = get().getReadableDatabase().query("Groups_Table", new String[] { "_id" }, "GroupId = ? AND Service = ? AND UserId = ?",
				new String[] { groupId.getId(), String.valueOf(user.getServiceId().getCode()), user.getId() }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public static boolean matches(UserId groupId, UserId user) {
		return isParticipant(groupId, user);
	}

	/** The participants of a group: columns _id, Service, UserId. */
	public static Cursor getParticipantsCursor(UserId groupId) {
		return get().getReadableDatabase().query("Groups_Table", new String[] { "_id", "Service", "UserId" }, "GroupId = ?",
				new String[] { groupId.getId() }, null, null, "UserId");
	}
}
