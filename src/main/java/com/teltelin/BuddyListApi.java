package com.teltelin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The buddy list as the rest of the application sees it.
 */
public interface BuddyListApi {
	void addListener(BuddyListener l);

	void removeListener(BuddyListener l);

	Contact2 getBuddy(UserId userId);

	@Deprecated
	Contact2 getBuddyByName(String userName);

	ArrayList<Contact2> getBuddies();

	/** What the server told of the user; null when nothing. */
	com.teltelin.comm.message.UserDetails getContactDetails(UserId userId);

	/** The buddies whose number no device contact has (kept from before the address book was used). */
	ArrayList<Contact2> getOldBuddies();

	/** The buddy with this user name, null when there is none. */
	Contact2 findContact(String userName);

	void removeService(byte serviceType);

	void loadGsmContacts(boolean inBackground, boolean gsmContactsGroupIsIndeded);

	/** Reads the device contacts again (the contacts sync adapter's request). */
	void sync(boolean inBackground, boolean gsmContactsGroupIsIndeded);

	boolean isHandlingLastHint();

	HashMap<Long, Buddy> getNativeContacts();

	String getDisplayName(long contactId);

	void notifyBlockedContactsUpdated();

	void notifyFavoritesTableUpdated();

	void notifyTeltelinEventsTableUpdated();
}
