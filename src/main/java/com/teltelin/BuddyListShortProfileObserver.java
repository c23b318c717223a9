/*
 * Sets the nickname of the buddy the list yields for a short profile response's user id, taken
 * from the response's name.
 */
package com.teltelin;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.ShortProfileResponseMessage;

/**
 * CONTACT_SHORT_PROFILE: a buddy's name.
 */
final class BuddyListShortProfileObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListShortProfileObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		ShortProfileResponseMessage profile = (ShortProfileResponseMessage) message;
		Contact2 buddy = buddyList.obtainBuddy(profile.getUserId());
		// A null name, or a buddy that is not a ContactInfo, leaves the buddy unchanged.
		if (buddy instanceof ContactInfo && profile.getName() != null) {
			((ContactInfo) buddy).setNickname(profile.getName());
		}
	}
}
