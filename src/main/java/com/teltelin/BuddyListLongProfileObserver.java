/*
 * Applies a long profile response to the buddy the list yields for the response's user id, setting
 * its nickname and images together.
 */
package com.teltelin;

import com.teltelin.comm.message.LongProfileResponseMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;

/**
 * LONG_PROFILE_RESPONSE: a buddy's full profile (name and picture).
 */
final class BuddyListLongProfileObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListLongProfileObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		LongProfileResponseMessage profile = (LongProfileResponseMessage) message;
		Contact2 buddy = buddyList.obtainBuddy(profile.getUserId());
		// A buddy that is not a ContactInfo is left unchanged.
		if (buddy instanceof ContactInfo) {
			ContactInfo info = (ContactInfo) buddy;
			// Both updates sit between beginBatch and endBatch; keep further updates inside the
			// pair.
			info.beginBatch();
			// A null name keeps the current nickname, but the images update every time, with the
			// buddy's own country passed back.
			if (profile.getName() != null) {
				info.setNickname(profile.getName());
			}
			info.updateImages(profile.getImage(), info.getCountry(), profile.getVersion());
			info.endBatch();
		}
	}
}
