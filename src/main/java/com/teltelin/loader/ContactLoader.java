package com.teltelin.loader;

import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.BuddyNameType;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.callhistory.CallSource;
import com.teltelin.contacts.ContactManager;
import com.teltelin.session.ContactsTable2;

import java.util.HashMap;

/**
 * Loads one contact for the profile screen: a device contact by its id (0 and up; as the buddy
 * list has it, with its app user mark), or a contact the application keeps apart from the address
 * book (ids below -1, a BuddyInfo). The result stays until the next load.
 */
public final class ContactLoader {

	private static Buddy contact;

	private ContactLoader() {
	}

	public static synchronized void load(UserId userId, String displayName, long contactId) {
		HashMap<Long, Buddy> device = TeltelinApplication.getInstance().getBuddyListManager() == null ? null
				: TeltelinApplication.getInstance().getBuddyListManager().getNativeContacts();
		Buddy found = device != null && device.containsKey(contactId) ? device.get(contactId)
				: contactId >= 0 ? ContactManager.getInstance().getContact(contactId) : findKept(contactId);
		if (contactId >= 0 && found != null) {
			if (userId != null) {
				found.setUserId(userId);
			}
			contact = found;
			return;
		}
		BuddyInfo loaded = found == null ? new BuddyInfo(contactId, displayName)
				: new BuddyInfo(contactId, found.getName(), BuddyNameType.DISPLAY_NAME, found.getPhoneNumber(), found.isSendMessages());
		if (found != null) {
			loaded.setSource(found.getSource());
		}
		if (userId != null) {
			loaded.setUserId(userId);
		} else if (found != null && found.getUserId() != null) {
			loaded.setUserId(found.getUserId());
		}
		contact = loaded;
	}

	public static synchronized Buddy getContact() {
		return contact;
	}

	private static Buddy findKept(long contactId) {
		ContactsTable2 table = (ContactsTable2) TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table");
		for (CallSource source : CallSource.values()) {
			for (Buddy buddy : table.getContacts("", false, source)) {
				if (buddy.getContactId() == contactId) {
					return buddy;
				}
			}
		}
		return null;
	}
}
