package com.teltelin.contacts;

import com.teltelin.UserId;

/**
 * A server hint that an address book number belongs to an application user
 */
public class ContactHint {

	private final UserId userId;
	private final String phone;

	public ContactHint(UserId userId, String phone) {
		this.userId = userId;
		this.phone = phone;
	}

	public final UserId getUserId() {
		return userId;
	}

	/** The address book number the hint matched */
	public final String getPhone() {
		return phone;
	}

	public final String getAdressBookContactDetail() {
		return phone;
	}

	@Override
	public String toString() {
		return "ContactHint[" + userId + ", " + phone + "]";
	}
}
