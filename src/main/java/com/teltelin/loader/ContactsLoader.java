package com.teltelin.loader;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.addressbook.api.IKandyAddressBookCoreService;
import com.teltelin.Buddy;
import com.teltelin.BuddyNameType;
import com.teltelin.TeltelinApplication;
import com.teltelin.callhistory.CallSource;
import com.teltelin.contacts.request.RequestQueue;
import com.teltelin.contacts.request.RestRequest;
import com.teltelin.logging.Logger;
import com.teltelin.session.ContactsTable2;

import java.util.ArrayList;

/**
 * Loads the contacts kept on the services host into the application's contacts table, under
 * their source: REMOTE_AB from the user's personal address book, MVAS_CONTACT from the domain
 * directory. A contact without a number is skipped. Such contacts are in no device address
 * book, so their contact ids are below -1, made from the number.
 */
public final class ContactsLoader {

	private ContactsLoader() {
	}

	/** Runs once the login set up the session (the SDK reads its host and token then) */
	public static void load(final CallSource source) {
		RequestQueue.enqueue(new Runnable() {
			@Override
			public void run() {
				try {
					RestRequest.waitForToken();
				} catch (InterruptedException e) {
					return;
				}
				request(source);
			}
		});
	}

	static void request(final CallSource source) {
		IKandyAddressBookCoreService service = KandyCore.getInstance().getRouting().getAddressBookService();
		KandyContactsListener listener = new KandyContactsListener() {
			@Override
			public void onRequestSucceded(ArrayList<IKandyContact> contacts) {
				store(source, contacts);
			}

			@Override
			public void onRequestFailed(int errCode, String errMsg) {
				Logger.error("ContactsLoader: " + source + " failed " + errCode + " " + errMsg);
			}
		};
		if (source == CallSource.MVAS_CONTACT) {
			service.getDomainDirectoryContacts(listener);
		} else {
			service.getPersonalAddressBook(listener);
		}
	}

	static long contactId(String number) {
		return -2L - (number.hashCode() & 0x7fffffffL);
	}

	static void store(CallSource source, ArrayList<IKandyContact> contacts) {
		ContactsTable2 table = (ContactsTable2) TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table");
		int stored = 0;
		for (IKandyContact contact : contacts) {
			if (contact.getNumbers() == null || contact.getNumbers().isEmpty()) {
				continue;
			}
			KandyPhoneContactRecord number = contact.getNumbers().get(0);
			Buddy buddy = new Buddy(contactId(number.getNumber()), contact.getDisplayName(), BuddyNameType.DISPLAY_NAME,
					number.getNumber(), false);
			buddy.setSource(source);
			table.saveContact(buddy);
			stored++;
		}
		Logger.info("ContactsLoader: stored " + stored + " of " + contacts.size() + " " + source + " contacts");
	}
}
