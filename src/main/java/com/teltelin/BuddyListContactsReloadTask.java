package com.teltelin;

/**
 * After the hints were handled: the device contacts are read again, now with the app users the
 * hints marked, and the listeners hear that the alien contacts were updated.
 */
final class BuddyListContactsReloadTask implements Runnable {
	private final BuddyList buddyList;

	BuddyListContactsReloadTask(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void run() {
		buddyList.loadGsmContacts(false, true);
		buddyList.notifyAlienContactsUpdated();
	}
}
