/*
 * Base for the session tables: a subclass supplies a name and column list, and this class builds
 * the create and drop statements and reaches the shared SessionDatabase for reading and writing.
 */
package com.teltelin.session;

import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * A table defined by its name and column definitions; every row has an "_id" key.
 */
public abstract class DatabaseTable implements Table {

	protected final SessionDatabase database;

	public DatabaseTable(SessionDatabase database) {
		this.database = database;
	}

	@Override
	public abstract String getName();

	protected abstract String getColumnsDefinition();

	public final String getTableName() {
		return getName();
	}

	@Override
	public String getCreateQuery() {
		// The _id AUTOINCREMENT key is prepended here, so column lists leave it out; IF NOT EXISTS
		// leaves an existing table untouched.
		return "CREATE TABLE IF NOT EXISTS " + getName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + getColumnsDefinition() + ")";
	}

	@Override
	public final String getDropQuery() {
		return "DROP TABLE IF EXISTS " + getName();
	}

	@Override
	public Vector<String> getAlterQueries() {
		return null;
	}

	@Override
	public boolean isRecreatable() {
		return true;
	}

	/**
	 * getDatabase returns the same writable handle as getWritableDatabase.
	 */
	public final SQLiteDatabase getDatabase() {
		return database.getWritableDatabase();
	}

	public final SQLiteDatabase getWritableDatabase() {
		return database.getWritableDatabase();
	}

	public final SQLiteDatabase getReadableDatabase() {
		return database.getReadableDatabase();
	}

	/** Deletes every row. */
	public void clear() {
		getWritableDatabase().delete(getName(), null, null);
	}

	@Override
	public String toString() {
		return getName();
	}
}
