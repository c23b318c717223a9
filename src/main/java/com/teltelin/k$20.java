package com.teltelin;

/**
 * The notification settings changed (the gsm contacts choice): the device contacts are loaded again.
 */
final class k$20 implements SettingsListener {
	private final BuddyList buddyList;

	k$20(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onSettingsChanged() {
		buddyList.loadGsmContacts(true, true);
	}
}
