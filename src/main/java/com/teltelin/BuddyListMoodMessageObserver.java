/*
 * Sets the mood text from a profile update on the buddy the list yields for the update's user id;
 * only a ContactInfo buddy takes it, and the mood is set as received, even when null.
 */
package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.ProfileUpdateMessage;

/**
 * CONTACT_MOOD_MESSAGE: a buddy's mood text changed.
 */
final class BuddyListMoodMessageObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListMoodMessageObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		ProfileUpdateMessage update = (ProfileUpdateMessage) message;
		Contact2 buddy = buddyList.obtainBuddy(update.getUserId());
		if (buddy instanceof ContactInfo) {
			((ContactInfo) buddy).setMood(update.getMood());
		}
	}
}
