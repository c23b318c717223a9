package com.teltelin.ui.frag;

import com.teltelin.Buddy;
import com.teltelin.callhistory.CallSource;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;

import java.util.List;

/**
 * The page of the user's address book kept on the server (ContactsLoader, REMOTE_AB)
 */
public class BuddyListRemoteAddressBookFragment extends BuddyListFragment {

	public BuddyListRemoteAddressBookFragment() {
	}

	public BuddyListRemoteAddressBookFragment(ContactFilter filter, TopBarController controller) {
		super(filter, controller);
	}

	@Override
	protected List<Buddy> loadContacts() {
		return kept(CallSource.REMOTE_AB);
	}
}
