package com.teltelin;

/**
 * A new session: the group configuration of the user's profile is applied and, when it sets contact sections,
 * the listeners are told.
 */
final class BuddyListAppStateListener implements AppStateListener {
	private final BuddyList buddyList;

	BuddyListAppStateListener(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onApplicationStateChanged(AppState newState) {
		if (newState == AppState.SESSION_CREATED && buddyList.hasProfile()) {
			buddyList.profile = buddyList.getProfile();
			if (buddyList.refreshGroupConfiguration()) {
				buddyList.notifyGroupConfigurationChanged();
			}
		}
	}
}
