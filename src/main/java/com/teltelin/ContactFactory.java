/*
 * Builds contact objects, choosing the class from the user's service, the alien-contact map, or
 * the sign of a numeric contact id. A lookup by phone tries the stored contacts table, then the
 * device contact id, then falls back to a contact named by the phone number. A contact built on
 * that path gets a phone-book user id if it has none.
 */
package com.teltelin;

import android.text.TextUtils;

import com.teltelin.contacts.ServiceContact;
import com.teltelin.logging.Logger;
import com.teltelin.session.ContactsTable2;
import com.teltelin.db.GroupsTable;

public final class ContactFactory {

	public static Buddy getContactByPhone(String phone) {
		ContactsTable2 table = (ContactsTable2) TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table");
		Buddy contact = table.findByNumber(phone);

		// Not in the table: lookupContactId returns -1 when no contact id exists, which leads to a
		// contact named only by the phone number.
		if (contact == null) {
			long mTeltelinCallerId = Buddy.lookupContactId(phone);
			if (mTeltelinCallerId != -1) {
				contact = new Buddy(mTeltelinCallerId, "");
				contact.setContactId(mTeltelinCallerId);
				Buddy appUser = Buddy.getAppUserContact(mTeltelinCallerId);
				contact.setUserId(appUser != null ? appUser.getUserId() : null);
			} else {
				contact = new Buddy(phone, BuddyNameType.PHONE);
			}

			// A contact without a usable user id gets the phone number on EPBServiceId.
			if (contact.getUserId() == null || TextUtils.isEmpty(contact.getUserId().toString())) {
				contact.setUserId(new UserId(phone, TServiceId.EPBServiceId));
			}
		}

		return contact;
	}

	public static Buddy createContact(UserId user) {
		Buddy contact = null;

		if (GroupsTable.isServiceContact(user.getServiceId()) || GroupsTable.isGroup(user)) {
			// a group chat is a service contact too (its picture stored under its id)
			contact = new ServiceContact(user);
		} else if (TeltelinApplication.getInstance().getAlienContactsHash().containsKey(user.getId())) {
			// For an alien contact, the instance held in the application's map is returned, so any
			// change a caller makes to it also shows in the map.
			Logger.log.info("ContactFactory:createContact AlienContact");
			contact = TeltelinApplication.getInstance().getAlienContactsHash().get(user.getId());
		} else {
			Logger.log.info("ContactFactory:createContact GSMContact");
			contact = new Buddy(user);
		}

		return contact;
	}

	public static Buddy createContactWithName(UserId user, String nickname) {
		Buddy con;
		// Alien users get a BuddyInfo, and all others a plain Buddy.
		if (TeltelinApplication.getInstance().getAlienContactsHash().containsKey(user.getId())) {
			con = new BuddyInfo(user, nickname);
		} else {
			con = new Buddy(user, nickname);
		}
		return con;
	}

	public static Buddy createContactFull(long contactId, String nickName, BuddyNameType nameType, String number,
	        boolean isSendMessages) {

		Buddy con;
		// Ids below -1 give a BuddyInfo, while -1 and above give a Buddy; unlike
		// createContactById, -1 is accepted here.
		if (contactId < -1) {
			con = new BuddyInfo(contactId, nickName, nameType, number, isSendMessages);
		} else {
			con = new Buddy(contactId, nickName, nameType, number, isSendMessages);
		}
		return con;
	}

	/**
	 * Create an empty contact.
	 * 
	 * @param contactId
	 *            ids below -1 create an alien contact, -1 is rejected
	 * 
	 * @return the new contact, or null if the id is -1
	 */

	public static Buddy createContactById(long contactId) {

		Buddy con = null;
		if (contactId < -1) {
			con = new BuddyInfo();
		} else if (contactId > -1) {
			con = new Buddy();
		} else {
			Logger.log.error("ContactFactory: failed to create new contact , contact id is -1 ");
			con = null;
		}
		return con;
	}

	/**
	 * Uses the same id rule as createContactById: below -1 gives a BuddyInfo, above -1 a Buddy,
	 * and -1 is logged and returns null.
	 */
	public static Buddy createContactByIdWithName(long contactId, String nickName) {
		Buddy con = null;
		if (contactId < -1) {
			con = new BuddyInfo(contactId, nickName);
		} else if (contactId > -1) {
			con = new Buddy(contactId, nickName);
		} else {
			Logger.log.error("ContactFactory: failed to create new contact , contact id is -1 ");
			con = null;
		}
		return con;
	}
}
