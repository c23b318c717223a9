package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;

/**
 * ALIEN_ADRESSBOOK_MESSAGE: the alien contacts changed; their table is read again and the listeners told.
 */
final class BuddyListAlienAddressBookObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListAlienAddressBookObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		TeltelinApplication.getInstance().updateAlienContactsHash(true);
		buddyList.notifyAlienContactsUpdated();
	}
}
