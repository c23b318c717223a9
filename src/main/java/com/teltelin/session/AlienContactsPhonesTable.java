package com.teltelin.session;

/**
 * "Alien_Contacts_Phones_Table": the phone numbers of the alien contacts of Teltelin_Contacts_Table.
 */
public final class AlienContactsPhonesTable extends DatabaseTable {

	public AlienContactsPhonesTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Alien_Contacts_Phones_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		return "ContactId INTEGER NOT NULL, Number TEXT NOT NULL, Type INTEGER";
	}
}
