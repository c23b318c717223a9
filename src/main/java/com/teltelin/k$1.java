package com.teltelin;

import android.content.ContentResolver;

import com.teltelin.teltelin2Libs.ExtensionsLoader;

import java.util.HashMap;

/**
 * BuddyList.loadGsmContacts: reads the device contacts again and tells the listeners when they are wanted.
 */
final class k$1 implements Runnable {
	private final BuddyList buddyList;
	private final boolean gsmContactsNeeded;

	k$1(BuddyList buddyList, boolean gsmContactsNeeded) {
		this.buddyList = buddyList;
		this.gsmContactsNeeded = gsmContactsNeeded;
	}

	@Override
	public void run() {
		ContentResolver cr = TeltelinApplication.getInstance().getContentResolver();
		if (cr == null) {
			return;
		}
		HashMap<Long, Buddy> contacts = new ExtensionsLoader().getContactsLoader().LoadContactsBasicData(cr);
		buddyList.nativeContacts = contacts;
		if (gsmContactsNeeded) {
			buddyList.notifyNativeContactsUpdated(contacts);
		}
	}
}
