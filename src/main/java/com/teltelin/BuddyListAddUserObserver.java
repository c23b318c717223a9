/*
 * Reacts to an add-user success message by having the shared BuddyList obtain a buddy for the user
 * id it carries.
 */
package com.teltelin;

import com.teltelin.comm.message.AddUserSuccessMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;

/**
 * ADD_USER_SUCCESS: the server added a user to the buddies.
 */
final class BuddyListAddUserObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListAddUserObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		// Any message other than AddUserSuccessMessage fails this cast with ClassCastException.
		buddyList.obtainBuddy(((AddUserSuccessMessage) message).getUserId());
	}
}
