/*
 * Stores the server's call-management flag in the preferences as call_management_enabled, then
 * tells the BuddyList's listeners that buddies changed so they can read it again.
 */
package com.teltelin;

import com.teltelin.comm.message.CallManagementInfoMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;

/**
 * CALL_MANAGMENT_INFORMATION_MESSAGE: whether the server manages the user's calls; kept in the preferences.
 */
final class BuddyListCallManagementObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListCallManagementObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		boolean enabled = ((CallManagementInfoMessage) message).getEnabled();
		// commit() writes synchronously, so the flag is stored before the listeners are told.
		TeltelinApplication.getInstance().getPreferences().edit().putBoolean("call_management_enabled", enabled).commit();
		buddyList.notifyBuddyChanged();
	}
}
