/*
 * Defines the per-contact preferences table for the base class to create.
 */
package com.teltelin.session;

/**
 * "contacts_prefs": per-contact preferences (hidden, blocked).
 */
public final class ContactPrefsTable extends DatabaseTable {

	public ContactPrefsTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "contacts_prefs";
	}

	@Override
	protected String getColumnsDefinition() {
		// UNIQUE keeps one row per contact; omitted flags default to 0.
		return "ContactId INTEGER NOT NULL UNIQUE, Hidden INTEGER DEFAULT 0, Blocked INTEGER DEFAULT 0";
	}
}
