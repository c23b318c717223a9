/*
 * Applies a contact status message to the buddy that BuddyList.obtainBuddy returns for the
 * message's user id.
 */
package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.ProfileStatusMessage;

/**
 * CONTACT_STATUS: a buddy's online status.
 */
final class BuddyListContactStatusObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListContactStatusObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		ProfileStatusMessage status = (ProfileStatusMessage) message;
		Contact2 buddy = buddyList.obtainBuddy(status.getUserId());
		// Only a ContactInfo holds a status; for any other Contact2, or a null result, the message
		// has no effect.
		if (buddy instanceof ContactInfo) {
			((ContactInfo) buddy).setStatus(status.getStatus());
		}
	}
}
