package com.teltelin.ui;

/**
 * A country of the country pickers; a null two-letter code is the "no country" choice
 */
public final class CountryItem {

	public final String name;
	public final String prefixCode;
	public final String dialCode;
	public final String twoLetterCode;

	public CountryItem(String name, String prefixCode, String twoLetterCode) {
		this.name = name;
		this.prefixCode = prefixCode;
		this.dialCode = prefixCode;
		this.twoLetterCode = twoLetterCode;
	}

	@Override
	public String toString() {
		return prefixCode == null ? name : name + " (+" + prefixCode + ")";
	}
}
