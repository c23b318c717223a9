package com.teltelin.event;

import android.content.ContentValues;

import com.teltelin.UserId;
import com.teltelin.session.DatabaseTable;
import com.teltelin.session.EventState;
import com.teltelin.session.SessionDatabase;

import java.util.Vector;

/**
 * "Events_table": the history and notification events. Storing an event goes through the event
 * (event.accept(table)), which lets an event decide to stay out of the table (-1).
 */
public final class EventVisitor extends DatabaseTable {

	public EventVisitor(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Events_table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "EventType INTEGER NOT NULL, UserId TEXT, ContactId INTEGER, Extra TEXT, IsNew INTEGER, CreationTime INTEGER, "
				+ "data_1 TEXT, data_2 INTEGER, data_3 TEXT, data_4 TEXT, data_5 TEXT, group_type INTEGER, sender_id TEXT";
	}

	@Override
	public Vector<String> getAlterQueries() {
		Vector<String> queries = new Vector<String>();
		queries.add("ALTER TABLE " + getName() + " ADD COLUMN data_5 TEXT");
		queries.add("ALTER TABLE " + getName() + " ADD COLUMN group_type INTEGER");
		queries.add("ALTER TABLE " + getName() + " ADD COLUMN sender_id TEXT");
		return queries;
	}

	/**
	 * Writes the event's pending values: a new event is inserted, a stored one updated. Returns its row id,
	 * -1 when the write failed.
	 */
	public long accept(TeltelinEvent event) {
		ContentValues values = event.getContentValues();
		long id;
		if (event.getState() == EventState.New) {
			id = getWritableDatabase().insert(getName(), null, values);
			if (id == -1) {
				return -1;
			}
			event.setId(id);
		} else {
			id = event.getRecordId();
			if (values.size() > 0
					&& getWritableDatabase().update(getName(), values, "_id = ?", new String[] { String.valueOf(id) }) != 1) {
				return -1;
			}
		}
		event.setState(EventState.Normal);
		return id;
	}

	public long visit(BuddyRelatedEvent event) {
		return accept(event);
	}

	/** Moves the events of the contact of this name to a user id. */
	public void updateUserId(String contactName, UserId userId) {
		ContentValues values = new ContentValues();
		values.put("UserId", userId.toString());
		getWritableDatabase().update(getName(), values, "data_1 = ?", new String[] { contactName });
	}

	public void delete(long id) {
		getWritableDatabase().delete(getName(), "_id = ?", new String[] { String.valueOf(id) });
	}
}
