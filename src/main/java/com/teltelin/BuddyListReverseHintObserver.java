package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.ReverseHintMessage;

/**
 * REVERSE_HINT_MESSAGE: a teltelin user has the local user's number; BuddyList writes it to the device contacts.
 */
final class BuddyListReverseHintObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListReverseHintObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		buddyList.handleReverseHint(((ReverseHintMessage) message).getHints());
	}
}
