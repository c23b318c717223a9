package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;

/**
 * GET_IS_CONTACT_A_HINT_RESPONSE_MESSAGE: the server told which contacts are teltelin users; lists refresh.
 */
final class k$13 implements MessageObserver {
	private final BuddyList buddyList;

	k$13(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		buddyList.notifyBuddyChanged();
	}
}
