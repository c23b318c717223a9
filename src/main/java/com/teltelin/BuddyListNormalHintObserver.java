package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.ReverseHintMessage;

/**
 * NORMAL_HINT_MESSAGE: device contacts that are teltelin users; they are collected and then written to the
 * device contacts (handleLastNormalHint).
 */
final class BuddyListNormalHintObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListNormalHintObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		synchronized (buddyList) {
			buddyList.pendingHints.addAll(((ReverseHintMessage) message).getHints());
		}
		buddyList.startHandleLastNormalHint();
	}
}
