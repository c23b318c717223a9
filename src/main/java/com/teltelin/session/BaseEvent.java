package com.teltelin.session;

import android.content.ContentValues;

/**
 * An entity stored in a session table. The column values changed since it was last stored collect in its
 * values; entering the Normal state (stored) clears them. A subclass names its table getSource, getCache or
 * getEventTable, and its values getValues or getContentValues: it overrides one name of each.
 */
public abstract class BaseEvent {

	private EventState state = EventState.New;
	private long recordId = -99L;

	public EventState getState() {
		return state;
	}

	public void setState(EventState next) {
		state = next;
		onStateChange(next);
	}

	public void onStateChange(EventState next) {
		if (next == EventState.Normal) {
			getValues().clear();
		}
	}

	/** The row id; -99 while not known. */
	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public void setId(long id) {
		recordId = id;
	}

	public Table getSource() {
		return getCache();
	}

	public Table getCache() {
		return getEventTable();
	}

	public Table getEventTable() {
		return getSource();
	}

	public ContentValues getValues() {
		return getContentValues();
	}

	public ContentValues getContentValues() {
		return getValues();
	}

	/**
	 * Writes the changed values to the table: a New entity is inserted, a Modified one updated by its row id.
	 * True when it is stored afterwards.
	 */
	public boolean save() {
		DatabaseTable table = (DatabaseTable) getSource();
		if (state == EventState.Normal) {
			return true;
		}
		if (state == EventState.New) {
			long id = table.getWritableDatabase().insert(table.getName(), null, getValues());
			if (id == -1) {
				return false;
			}
			recordId = id;
		} else if (table.getWritableDatabase().update(table.getName(), getValues(), "_id = ?", new String[] { String.valueOf(recordId) }) != 1) {
			return false;
		}
		setState(EventState.Normal);
		return true;
	}
}
