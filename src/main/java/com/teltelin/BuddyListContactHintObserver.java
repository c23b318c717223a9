package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.UserDetails;

/**
 * GET_IS_CONTACT_A_HINT_RESPONSE_MESSAGE: what the server knows of a user (UserDetails); it is kept for the
 * user's contacts and the lists refresh.
 */
final class BuddyListContactHintObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListContactHintObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		UserDetails details = (UserDetails) message;
		synchronized (buddyList.contactDetails) {
			buddyList.contactDetails.put(details.getUserId(), details);
		}
		buddyList.notifyBuddyChanged();
	}
}
