package com.teltelin.session;

/**
 * "Hints_Table": the contact hints received from the server (device number to teltelin user).
 */
public final class HintsTable extends DatabaseTable {

	public HintsTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Hints_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "UserId TEXT NOT NULL, Service INTEGER NOT NULL, Number TEXT NOT NULL";
	}
}
