package com.teltelin.session;

/**
 * A country by its dial code and two-letter code.
 */
public final class Country {
	public final String dialCode;
	public final String twoLetterCode;

	public Country(String dialCode, String twoLetterCode) {
		this.dialCode = dialCode;
		this.twoLetterCode = twoLetterCode;
	}

	public String getDialCode() {
		return dialCode;
	}

	public String getTwoLetterCode() {
		return twoLetterCode;
	}
}
