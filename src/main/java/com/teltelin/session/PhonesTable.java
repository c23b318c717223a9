package com.teltelin.session;

/**
 * "Phones_Table": the phone numbers of the device contacts as last sent to the server (kept over database resets).
 */
public final class PhonesTable extends DatabaseTable {

	public PhonesTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Phones_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "ContactId INTEGER NOT NULL, Number TEXT NOT NULL, Type INTEGER";
	}
}
