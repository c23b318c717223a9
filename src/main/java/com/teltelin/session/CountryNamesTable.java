package com.teltelin.session;

/**
 * "COUNTRY_NAMES": the name of each COUNTRY row in each locale of the countries resource.
 */
public final class CountryNamesTable extends DatabaseTable {

	public CountryNamesTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "COUNTRY_NAMES";
	}

	@Override
	protected String getColumnsDefinition() {
		return "COL_COUNTRY_REF INTEGER NOT NULL, COL_LOCALE TEXT NOT NULL, COL_NAME TEXT NOT NULL";
	}
}
