/*
 * On a shared address book change, updates the application's alien contacts hash with true, then
 * tells the BuddyList's listeners that buddies changed.
 */
package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;

/**
 * EXTERNAL_ADRESSBOOK_MESSAGE: the shared contacts changed; the listeners refresh.
 */
final class BuddyListExternalAddressBookObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListExternalAddressBookObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		TeltelinApplication.getInstance().updateAlienContactsHash(true);
		// Comes after the hash update, so listeners that refresh see the updated hash.
		buddyList.notifyBuddyChanged();
	}
}
