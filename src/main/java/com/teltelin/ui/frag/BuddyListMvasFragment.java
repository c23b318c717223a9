/*
 * Contacts page listing the kept contacts of the MVAS_CONTACT source.
 */
package com.teltelin.ui.frag;

import com.teltelin.Buddy;
import com.teltelin.callhistory.CallSource;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;

import java.util.List;

/**
 * The page of the domain directory's contacts (ContactsLoader, MVAS_CONTACT)
 */
public class BuddyListMvasFragment extends BuddyListFragment {

	public BuddyListMvasFragment() {
	}

	public BuddyListMvasFragment(ContactFilter filter, TopBarController controller) {
		super(filter, controller);
	}

	@Override
	protected List<Buddy> loadContacts() {
		// Gives the same list the base class loads for the MVAS filter, whatever filter the page
		// was given.
		return kept(CallSource.MVAS_CONTACT);
	}
}
