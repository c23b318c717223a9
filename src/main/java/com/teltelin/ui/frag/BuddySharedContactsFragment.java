package com.teltelin.ui.frag;

import com.teltelin.Buddy;
import com.teltelin.callhistory.CallSource;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;

import java.util.List;

/**
 * The page of contacts shared with the user by the server address book
 */
public class BuddySharedContactsFragment extends BuddyListFragment {

	public BuddySharedContactsFragment() {
	}

	public BuddySharedContactsFragment(ContactFilter filter, TopBarController controller) {
		super(filter, controller);
	}

	@Override
	protected List<Buddy> loadContacts() {
		return kept(CallSource.SHARED_CONTACTS);
	}
}
