/*
 * Contacts page pinned to the FAVORITES filter.
 */
package com.teltelin.ui.frag;

import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;

/**
 * The favourite contacts page
 */
public class BuddyListFavoritesFragment extends BuddyListFragment {

	public BuddyListFavoritesFragment() {
	}

	public BuddyListFavoritesFragment(ContactFilter filter, TopBarController controller) {
		// Ignores the filter argument, so loadContacts reads the favourites table.
		super(ContactFilter.FAVORITES, controller);
	}
}
