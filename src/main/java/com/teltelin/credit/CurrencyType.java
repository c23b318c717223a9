package com.teltelin.credit;

/**
 * Currency of the credit, by its code in the user credit info message
 */
public enum CurrencyType {
	UNKNOWN(0),
	USD(1),
	EUR(2),
	GBP(3);

	private final int code;

	CurrencyType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** UNKNOWN for a code not listed */
	public static CurrencyType fromCode(byte code) {
		for (CurrencyType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
