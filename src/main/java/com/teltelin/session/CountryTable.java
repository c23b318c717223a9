package com.teltelin.session;

import android.database.Cursor;

import com.teltelin.TeltelinApplication;

import java.util.Locale;

/**
 * "COUNTRY": the countries with their dial prefixes, loaded from the countries resource; their names per
 * locale are in COUNTRY_NAMES.
 */
public final class CountryTable extends DatabaseTable {

	public CountryTable(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "COUNTRY";
	}

	@Override
	protected String getColumnsDefinition() {
		return "TWO_LETTER_CODE TEXT NOT NULL, FULL_CODE TEXT, ITL_PHONE_PREFIX TEXT NOT NULL";
	}

	private static String locale() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The countries whose name (in the current locale, else English) starts with filter, by name: columns _id,
	 * TWO_LETTER_CODE, ITL_PHONE_PREFIX, COL_NAME.
	 */
	public Cursor queryCountries(String filter) {
		return getReadableDatabase().rawQuery("SELECT c._id AS _id, c.TWO_LETTER_CODE AS TWO_LETTER_CODE, c.ITL_PHONE_PREFIX AS ITL_PHONE_PREFIX, "
				+ "IFNULL((SELECT n.COL_NAME FROM COUNTRY_NAMES n WHERE n.COL_COUNTRY_REF = c._id AND n.COL_LOCALE = ?), "
				+ "(SELECT n.COL_NAME FROM COUNTRY_NAMES n WHERE n.COL_COUNTRY_REF = c._id AND n.COL_LOCALE = 'en')) AS COL_NAME "
				+ "FROM COUNTRY c WHERE IFNULL(COL_NAME, '') LIKE ? ORDER BY COL_NAME COLLATE NOCASE", new String[] { locale(), filter + "%" });
	}

	public Cursor query(String filter) {
		return queryCountries(filter);
	}

	/** The name of a country in the current locale (else English); null for an unknown code. */
	public String getCountryName(String isoCode) {
		Cursor c = getReadableDatabase().rawQuery("SELECT n.COL_NAME FROM COUNTRY c JOIN COUNTRY_NAMES n ON n.COL_COUNTRY_REF = c._id "
				+ "WHERE c.TWO_LETTER_CODE = ? COLLATE NOCASE AND n.COL_LOCALE IN (?, 'en') ORDER BY n.COL_LOCALE = ? DESC",
				new String[] { isoCode, locale(), locale() });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The dial prefix of a country; null for an unknown code. */
	public static String getCountryPrefix(String isoCode) {
		CountryTable table = (CountryTable) TeltelinApplication.getInstance().getDatabase().getTable("COUNTRY");
		Cursor c = table.getReadableDatabase().query("COUNTRY", new String[] { "ITL_PHONE_PREFIX" }, "TWO_LETTER_CODE = ? COLLATE NOCASE",
				new String[] { isoCode }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static String getDialCode(String isoCode) {
		return getCountryPrefix(isoCode);
	}

	/** The country whose prefix begins the international number (without + or 00), the longest match; null when none. */
	public Country findCountryByNumber(String number) {
		String digits = number.startsWith("+") ? number.substring(1) : number.startsWith("00") ? number.substring(2) : number;
		Cursor c = getReadableDatabase().rawQuery("SELECT ITL_PHONE_PREFIX, TWO_LETTER_CODE FROM COUNTRY WHERE ? LIKE ITL_PHONE_PREFIX || '%' "
				+ "ORDER BY LENGTH(ITL_PHONE_PREFIX) DESC", new String[] { digits });
		try {
			return c.moveToFirst() ? new Country(c.getString(0), c.getString(1)) : null;
		} finally {
			c.close();
		}
	}
}
