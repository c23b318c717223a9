package com.teltelin;

import android.content.ContentResolver;
import android.content.SharedPreferences;

import com.teltelin.comm.message.UpdateExternalAddressBookMessage;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.teltelin2Libs.ExtensionsLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * BuddyList.loadGsmContacts: reads the device contacts again, sends them to the server when they
 * changed since the last upload (featureEnable_sendAddressBookToServer; the server answers with
 * the normal hints, handled in handleLastNormalHint) and tells the listeners when they are wanted.
 */
final class BuddyListGsmContactsLoader implements Runnable {
	/** The bytes of contacts one address book part ('#o') holds. */
	private static final int PART_SIZE = 4096;

	private final BuddyList buddyList;
	private final boolean gsmContactsNeeded;

	BuddyListGsmContactsLoader(BuddyList buddyList, boolean gsmContactsNeeded) {
		this.buddyList = buddyList;
		this.gsmContactsNeeded = gsmContactsNeeded;
	}

	@Override
	public void run() {
		ContentResolver cr = TeltelinApplication.getInstance().getContentResolver();
		if (cr == null) {
			return;
		}
		HashMap<Long, Buddy> contacts = new ExtensionsLoader().getContactsLoader().LoadContactsBasicData(cr);
		buddyList.nativeContacts = contacts;
		if (FeatureFlags.isEnabled("featureEnable_sendAddressBookToServer")) {
			sendAddressBook(new ArrayList<Buddy>(new TreeMap<Long, Buddy>(contacts).values()));
		}
		if (gsmContactsNeeded) {
			buddyList.notifyNativeContactsUpdated(contacts);
		}
	}

	/**
	 * Sends the contacts in parts (first, middle, last, or first-and-last) unless their checksum is
	 * the one the server had at the last handled hint; the checksum waits as the pending one until
	 * the server's last hint arrives.
	 */
	private static void sendAddressBook(List<Buddy> contacts) {
		CRC32 crc = new CRC32();
		List<List<Buddy>> parts = new ArrayList<List<Buddy>>();
		List<Integer> sizes = new ArrayList<Integer>();
		int size = PART_SIZE;
		for (Buddy buddy : contacts) {
			crc.update(String.valueOf(buddy.getName()).getBytes(StandardCharsets.UTF_8));
			// the most the buddy takes: name, field count, fields with their flags, the main number
			int most = 2 + 256 * 2 + buddy.getContactFields().size() * 258;
			for (ContactField field : buddy.getContactFields()) {
				crc.update(String.valueOf(field.getValue()).getBytes(StandardCharsets.UTF_8));
			}
			if (size + most > PART_SIZE) {
				parts.add(new ArrayList<Buddy>());
				sizes.add(0);
				size = 0;
			}
			parts.get(parts.size() - 1).add(buddy);
			size += most;
			sizes.set(sizes.size() - 1, size);
		}
		SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
		long checksum = crc.getValue();
		if (parts.isEmpty() || prefs.getLong("ADRESS_BOOK_CHECKSUM", -1L) == checksum) {
			return;
		}
		prefs.edit().putLong("PENDING_SEND_ADRESS_BOOK_CHECKSUM", checksum).commit();
		try {
			for (int i = 0; i < parts.size(); i++) {
				MessagePart part = parts.size() == 1 ? MessagePart.EFirstAndLast
						: i == 0 ? MessagePart.EFirst : i == parts.size() - 1 ? MessagePart.ELast : MessagePart.EMiddle;
				UpdateExternalAddressBookMessage message = new UpdateExternalAddressBookMessage(part, new byte[sizes.get(i)]);
				for (Buddy buddy : parts.get(i)) {
					message.addBuddy(buddy);
				}
				TeltelinApplication.getInstance().getConnectionManager().getSender().send(message);
			}
		} catch (IOException e) {
			Logger.log.error("BuddyList: the address book upload failed " + e);
		}
	}
}
