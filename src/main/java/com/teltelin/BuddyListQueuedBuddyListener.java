package com.teltelin;

import com.teltelin.records.RecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the buddies BuddyList queued: a new user becomes a buddy (added), a known one takes the new profile
 * (changed); then the listeners are told.
 */
final class BuddyListQueuedBuddyListener implements RecordListener<Contact2> {
	private final BuddyList buddyList;

	BuddyListQueuedBuddyListener(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onRecords(List<Contact2> records) {
		ArrayList<Contact2> added = new ArrayList<Contact2>();
		ArrayList<Contact2> changed = new ArrayList<Contact2>();
		synchronized (buddyList.buddiesLock) {
			for (Contact2 buddy : records) {
				Contact2 known = buddyList.buddies.get(buddy.getUserId());
				if (known == null) {
					buddyList.buddies.put(buddy.getUserId(), buddy);
					buddy.addListener(buddyList.buddyCallback);
					added.add(buddy);
				} else if (known != buddy) {
					known.copyFrom(buddy);
					changed.add(known);
				}
			}
			for (Contact2 buddy : added) {
				buddyList.buddyRecords.add(buddy);
			}
		}
		buddyList.refreshSnapshots();
		buddyList.notifyBuddyChanges(added, changed, null);
	}
}
