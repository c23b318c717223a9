package com.teltelin;

/**
 * Runs BuddyList.handleLastNormalHint on its own thread.
 */
final class k$2 implements Runnable {
	private final BuddyList buddyList;

	k$2(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void run() {
		buddyList.handleLastNormalHint();
	}
}
