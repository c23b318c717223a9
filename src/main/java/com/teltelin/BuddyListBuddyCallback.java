package com.teltelin;

import java.util.ArrayList;

/**
 * A buddy's profile changed: the listeners hear it as a changed buddy.
 */
final class BuddyListBuddyCallback implements BuddyCallback {
	private final BuddyList buddyList;

	BuddyListBuddyCallback(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onContactChanged(Contact2 contact) {
		ArrayList<Contact2> changed = new ArrayList<Contact2>();
		changed.add(contact);
		buddyList.notifyBuddyChanges(null, changed, null);
	}
}
