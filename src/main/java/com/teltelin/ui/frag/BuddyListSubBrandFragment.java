/*
 * Contacts page built from the buddy list manager's buddies rather than from the device address
 * book or the contacts table.
 */
package com.teltelin.ui.frag;

import com.teltelin.Buddy;
import com.teltelin.Contact2;
import com.teltelin.ContactFactory;
import com.teltelin.TeltelinApplication;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of the brand's own contacts: the buddies the server lists for the user
 */
public class BuddyListSubBrandFragment extends BuddyListFragment {

	public BuddyListSubBrandFragment() {
	}

	public BuddyListSubBrandFragment(ContactFilter filter, TopBarController controller) {
		super(filter, controller);
	}

	@Override
	protected List<Buddy> loadContacts() {
		List<Buddy> contacts = new ArrayList<Buddy>();
		for (Contact2 buddy : TeltelinApplication.getInstance().getBuddyListManager().getBuddies()) {
			// Each Contact2 becomes a new Buddy built from only its user id and display name, kept
			// in the manager's order until onResume sorts them.
			contacts.add(ContactFactory.createContactWithName(buddy.getUserId(), buddy.getDisplayName()));
		}
		return contacts;
	}
}
