package com.teltelin;

import com.teltelin.comm.message.AddressBookChecksumMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;

/**
 * EXTERNAL_ADDRESS_BOOK_CHCKSUM: the server's checksum of the shared contacts, sent back at the next login.
 */
final class BuddyListExternalChecksumObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListExternalChecksumObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		int checksum = ((AddressBookChecksumMessage) message).getChecksum();
		TeltelinApplication.getInstance().getPreferences().edit().putInt("external_adressbook_checksum", checksum).commit();
	}
}
