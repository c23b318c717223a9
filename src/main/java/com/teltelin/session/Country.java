package com.teltelin.session;

/**
 * A country by its dial code and two-letter code.
 */
public final class Country {
	public final String dialCode;
	public final String isoCode;

	public Country(String dialCode, String isoCode) {
		this.dialCode = dialCode;
		this.isoCode = isoCode;
	}

	public String getDialCode() {
		return dialCode;
	}

	public String getTwoLetterCode() {
		return isoCode;
	}
}
