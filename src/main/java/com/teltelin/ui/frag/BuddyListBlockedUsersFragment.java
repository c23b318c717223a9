package com.teltelin.ui.frag;

import com.teltelin.Buddy;
import com.teltelin.callhistory.CallSource;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;

import java.util.List;

/**
 * The page of contacts the user hid (kept with the HIDDEN_CONTACTS source)
 */
public class BuddyListBlockedUsersFragment extends BuddyListFragment {

	public BuddyListBlockedUsersFragment() {
	}

	public BuddyListBlockedUsersFragment(ContactFilter filter, TopBarController controller) {
		super(filter, controller);
	}

	@Override
	protected List<Buddy> loadContacts() {
		return kept(CallSource.HIDDEN_CONTACTS);
	}
}
