package com.teltelin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.teltelin.Buddy;
import com.teltelin.Group;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.session.DatabaseTable;
import com.teltelin.session.SessionDatabase;

import java.util.Date;

/**
 * "Groups_Table": the group chats, one row a participant, and for each group one row with an empty UserId that
 * holds its name, picture and creation date.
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
		return "GroupId TEXT NOT NULL, Service INTEGER NOT NULL, UserId TEXT NOT NULL, Name TEXT, PhotoUri TEXT, CreationDate INTEGER, "
				+ "UNIQUE(GroupId, Service, UserId)";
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

	/** A new group chat, whose group isn't made yet, is its writer's */
	public static boolean matches(UserId groupId, UserId user) {
		return groupId == null || isParticipant(groupId, user);
	}

	/**
	 * The participants of a group: columns _id, Service, UserId, and as the participants list reads them
	 * user_Id, cached_display_name (the name of the device contact marked as that user, else the user id) and
	 * data_2 (no missed-call mark), in the order they were stored (the group's admin first).
	 */
	public static Cursor getParticipantsCursor(UserId groupId) {
		return new CursorWrapper(get().getReadableDatabase().query("Groups_Table", new String[] { "_id", "Service", "UserId", "UserId AS user_Id",
				"UserId AS cached_display_name", "0 AS data_2" }, "GroupId = ? AND UserId != ''",
				new String[] { groupId.getId() }, null, null, "_id")) {
			@Override
			public String getString(int column) {
				Buddy device = column == 4 ? Buddy.getAppUserContact(super.getString(2)) : null;
				return device != null ? device.getName() : super.getString(column);
			}
		};
	}

	/** The stored group with its participants; null when the group is unknown. */
	public Group getGroup(String groupId, boolean refresh) {
		UserId id = new UserId(groupId, TServiceId.EOFServiceId);
		Cursor c = getReadableDatabase().query(getName(), new String[] { "Name", "PhotoUri", "CreationDate" }, "GroupId = ? AND UserId = ''",
				new String[] { groupId }, null, null, null);
		Group group;
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			group = new Group(this, id, c.getString(0), c.isNull(1) ? null : Uri.parse(c.getString(1)), c.isNull(2) ? null : new Date(c.getLong(2)));
		} finally {
			c.close();
		}
		Cursor p = getParticipantsCursor(id);
		try {
			while (p.moveToNext()) {
				group.getParticipants().add(new UserId(p.getString(2), TServiceId.fromCode(p.getInt(1))));
			}
		} finally {
			p.close();
		}
		return group;
	}

	/** Stores the group's name, picture and creation date, and its participants (those not stored yet). */
	public void save(Group group) {
		ContentValues values = new ContentValues();
		values.put("GroupId", group.getGroupId().getId());
		values.put("Service", 0);
		values.put("UserId", "");
		values.put("Name", group.getName());
		values.put("PhotoUri", group.getPhotoUri() == null ? null : group.getPhotoUri().toString());
		values.put("CreationDate", group.getCreationDate() == null ? null : Long.valueOf(group.getCreationDate().getTime()));
		getWritableDatabase().insertWithOnConflict(getName(), null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
		for (UserId participant : group.getParticipants()) {
			addParticipant(group.getGroupId(), participant);
		}
	}
}
