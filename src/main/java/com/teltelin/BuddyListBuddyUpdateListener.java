/*
 * Keeps the BuddyList's snapshots current by rebuilding them whenever a contact is added or
 * removed; only an addition also marks them ready.
 */
package com.teltelin;

import com.teltelin.ui.ContactsListener;

/**
 * The buddy records changed: the snapshots are rebuilt.
 */
final class BuddyListBuddyUpdateListener implements ContactsListener<Contact2> {
	private final BuddyList buddyList;

	BuddyListBuddyUpdateListener(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onContactAdded(Contact2 contact) {
		buddyList.refreshSnapshots();
		// Set only after the rebuild, so the flag is never raised before the snapshots exist.
		buddyList.snapshotReady = true;
	}

	@Override
	public void onContactRemoved(Contact2 contact) {
		buddyList.refreshSnapshots();
	}
}
