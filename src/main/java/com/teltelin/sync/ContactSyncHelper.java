package com.teltelin.sync;

import com.teltelin.BuddyListApi;
import com.teltelin.TeltelinApplication;

/**
 * Syncs the device address book with the server through the buddy list, the same sync the
 * Android contacts sync adapter runs
 */
public final class ContactSyncHelper {

	private ContactSyncHelper() {
	}

	public static void sync() {
		BuddyListApi buddies = TeltelinApplication.getInstance().getBuddyListManager();
		if (buddies != null) {
			buddies.sync(true, false);
		}
	}
}
