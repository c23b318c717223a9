/*
 * Adds one buddy to a new BuddyList that has a listener recording added and changed buddies. It
 * then checks lookup by user id and by name, that the service id is part of the id match, and that
 * changing the mood of the stored ContactInfo is reported as a change.
 */
package com.teltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BuddyListTest {

	@Test
	public void addsFindsAndAnnouncesBuddy() {
		TeltelinApplication.getInstance().refreshAlienContactsHash();
		BuddyList buddyList = new BuddyList();
		final ArrayList<Contact2> added = new ArrayList<Contact2>();
		final ArrayList<Contact2> changed = new ArrayList<Contact2>();
		// Only the added and changed callbacks are recorded; the others stay empty because this
		// test checks none of them.
		buddyList.addListener(new BuddyListener() {
			public void onBuddyAdded(ArrayList<Contact2> buddies) {
				added.addAll(buddies);
			}

			public void onBuddyChanged(ArrayList<Contact2> buddies) {
				changed.addAll(buddies);
			}

			public void onBuddyRemoved(ArrayList<Contact2> buddies) {
			}

			public void onNativeContactsUpdated(HashMap<Long, Buddy> nativeContacts) {
			}

			public void onAlienContactsUpdated() {
			}

			public void onBlockedContactsUpdated() {
			}

			public void onSelfProfileMessageReceived() {
			}

			public void onTeltelinEventsTableUpdated() {
			}

			public void onGroupConfigurationChanged() {
			}

			public void onFavoritesTableUpdated() {
			}
		});

		UserId bob = new UserId("bob", TServiceId.EOFServiceId);
		ContactInfo info = new ContactInfo(bob);
		buddyList.addBuddy(info);

		assertSame(info, buddyList.getBuddy(bob));
		assertSame(info, buddyList.getBuddyByName("bob"));
		// The same name under another service id is a different user, so it has no match.
		assertNull(buddyList.getBuddy(new UserId("bob", TServiceId.EfringOut)));
		assertEquals(1, buddyList.getBuddies().size());
		assertEquals(1, added.size());

		// A buddy's profile change reaches the listener as a changed buddy.
		info.setMood("away");
		// There is one event, holding the very instance that was added rather than a copy.
		assertEquals(1, changed.size());
		assertSame(info, changed.get(0));
	}
}
