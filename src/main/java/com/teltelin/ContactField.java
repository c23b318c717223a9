/*
 * Holds one phone entry of a contact as public mutable fields; getValue and getNumber both return
 * the same value.
 */
package com.teltelin;

/**
 * One phone number of a contact.
 */
public final class ContactField implements java.io.Serializable {
	/**
	 * A fixed version number for Java serialization of these fields.
	 */
	private static final long serialVersionUID = 1L;

	public String value;
	public PhoneType type;
	public boolean main;
	public String label;

	public ContactField(String value, PhoneType type, boolean main, String label) {
		this.value = value;
		this.type = type;
		this.main = main;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getNumber() {
		return value;
	}

	public boolean isMain() {
		return main;
	}
}
