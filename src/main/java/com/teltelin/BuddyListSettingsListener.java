package com.teltelin;

/**
 * The notification settings changed (the gsm contacts choice): the device contacts are loaded again.
 */
final class BuddyListSettingsListener implements SettingsListener {
	private final BuddyList buddyList;

	BuddyListSettingsListener(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onSettingsChanged() {
		buddyList.loadGsmContacts(true, true);
	}
}
