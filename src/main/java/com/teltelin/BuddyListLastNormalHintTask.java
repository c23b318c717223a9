/*
 * Wraps handleLastNormalHint in a Runnable for whatever thread runs it; the buddy list is its only
 * state.
 */
package com.teltelin;

/**
 * Runs BuddyList.handleLastNormalHint on its own thread.
 */
final class BuddyListLastNormalHintTask implements Runnable {
	private final BuddyList buddyList;

	BuddyListLastNormalHintTask(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void run() {
		buddyList.handleLastNormalHint();
	}
}
