package com.teltelin.ui.frag;

import com.teltelin.Buddy;
import com.teltelin.callhistory.CallSource;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;

import java.util.List;

/**
 * The page of contacts who recently reached the user (kept with the INCOMING_EVENT source)
 */
public class BuddyListMostRecentFragment extends BuddyListFragment {

	public BuddyListMostRecentFragment() {
	}

	public BuddyListMostRecentFragment(ContactFilter filter, TopBarController controller) {
		super(filter, controller);
	}

	@Override
	protected List<Buddy> loadContacts() {
		return kept(CallSource.INCOMING_EVENT);
	}
}
