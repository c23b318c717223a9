package com.teltelin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Told by BuddyList of changes to the buddies, the contacts and the tables beside them.
 */
public interface BuddyListener {
	void onBuddyAdded(ArrayList<Contact2> buddies);

	/** buddies is null for a change that names no buddy. */
	void onBuddyChanged(ArrayList<Contact2> buddies);

	void onBuddyRemoved(ArrayList<Contact2> buddies);

	void onNativeContactsUpdated(HashMap<Long, Buddy> nativeContacts);

	void onAlienContactsUpdated();

	void onBlockedContactsUpdated();

	void onSelfProfileMessageReceived();

	void onTeltelinEventsTableUpdated();

	void onGroupConfigurationChanged();

	void onFavoritesTableUpdated();
}
