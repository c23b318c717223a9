package com.teltelin.session;

/**
 * "Contacts_Table_v1": the buddies' names and presence as last received.
 */
public final class ContactsTableV1 extends DatabaseTable {

	public ContactsTableV1(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Contacts_Table_v1";
	}

	@Override
	protected String getColumnsDefinition() {
		return "Service INTEGER NOT NULL, UserId TEXT NOT NULL, Nickname TEXT, Status INTEGER";
	}
}
