/*
 * Builds the pages of a contacts pager from feature flags. The constructor counts the enabled
 * section flags into pageCount, then gives each enabled section the next position in a fixed order
 * and gives -1 to disabled ones. getPageTitle and getItem match a position against those fields to
 * choose a title string or a new list fragment, and each fragment gets the shared
 * TopBarController. getCount reports pageCount, so the pager shows exactly the enabled sections.
 */
package com.teltelin.ui.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teltelin.logging.Logger;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.frag.BuddyListBlockedUsersFragment;
import com.teltelin.ui.frag.BuddyListFavoritesFragment;
import com.teltelin.ui.frag.BuddyListFragment;
import com.teltelin.ui.frag.BuddyListMostRecentFragment;
import com.teltelin.ui.frag.BuddyListMvasFragment;
import com.teltelin.ui.frag.BuddyListRemoteAddressBookFragment;
import com.teltelin.ui.frag.BuddyListSubBrandFragment;
import com.teltelin.ui.frag.BuddySharedContactsFragment;
import com.teltelin.ui.topbar.TopBarController;

public final class BuddyListPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Each section field holds that section's page position, or -1 when its flag is off; the
	 * initial 0 here is always overwritten by the constructor.
	 */
	private int allSectionPosition = 0;
	private int blockedUsersSectionPosition;
	private int brandSectionPosition;
	FragmentManager fragmentManager;
	private int appUsersSectionPosition;
	private int favoritesSectionPosition;
	private int mostRecentSectionPosition;
	private int mvasSectionPosition;
	private int pageCount = 0;
	private int remoteAbSectionPosition;
	private int sharedContactsSectionPosition;
	/**
	 * Passed to every fragment that getItem creates.
	 */
	TopBarController topBarController;

	public final int getPageCount() {
		return pageCount;
	}

	@Override
	public final CharSequence getPageTitle(int positionSection) {
		// pageCount must be above zero here, since the modulo divides by it; the modulo folds any
		// position into 0 to pageCount-1. Example: with only the all, favorites and blocked flags
		// on, positions are 0, 1 and 2, and position 4 maps to 1, the favorites title.
		int realPositionSection = positionSection % pageCount;
		if (realPositionSection == allSectionPosition){
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_all_contacts);
		}
		if (realPositionSection == appUsersSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_app_contacts);
		}
		if (realPositionSection == favoritesSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_favorites);
		}
		if (realPositionSection == mostRecentSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_most_recent);
		}
		if (realPositionSection == blockedUsersSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_blocked_users);
		}
		if (realPositionSection == sharedContactsSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_shared_contacts);
		}
		if (realPositionSection == mvasSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_mvas_contacts);
		}
		if (realPositionSection == remoteAbSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_remote_address_book);
		}
		if (realPositionSection == brandSectionPosition) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.tab_brand_contacts);
		}

		// Reached only when no section holds the position, so the base adapter's default title is
		// returned.
		return super.getPageTitle(positionSection);
	}

	public BuddyListPagerAdapter(FragmentManager paramFragmentManager,
			TopBarController paramTopBarController) {
		super(paramFragmentManager);
		topBarController = paramTopBarController;
		fragmentManager = paramFragmentManager;
		// First pass: one page per enabled flag. Only the total matters here, but this pass must
		// cover the same flags as the position pass below, or getCount and the positions disagree.
		if (FeatureFlags.isEnabled("contacts_showAllSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_ALL_SECTION=TRUE");
			pageCount = (1 + pageCount);
		}
		if (FeatureFlags.isEnabled("contacts_showFavoritesSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_FAVORITES_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}
		if (FeatureFlags.isEnabled("contacts_showTeltelinSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_TELTELIN_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}
		if (FeatureFlags.isEnabled("contacts_showMostRecentSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_MOST_RECENT_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}
		if (FeatureFlags.isEnabled("contacts_showBlockedUsersSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_BLOCKED_USERS_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}
		if (FeatureFlags.isEnabled("contacts_showSharedContactsSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_SHARED_CONTACTS_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}
		if (FeatureFlags.isEnabled("contacts_showMvasContactsSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_MVAS_CONTACTS_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}
		if (FeatureFlags.isEnabled("contacts_showRemoteABSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_REMOTE_AB_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}
		if (FeatureFlags.isEnabled("contacts_showBrandContactsSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculatePagerPageCount CONTACTS_SHOW_BRAND_SECTION=TRUE");
			pageCount = (pageCount + 1);
		}

		// Enabled sections get consecutive positions, disabled ones -1
		int curPositionSection = 0;
		// Position order is all, app users (Teltelin flag), favorites, most recent, blocked,
		// shared, MVAS, remote address book, brand. It differs from the counting order above,
		// which is harmless because that pass only totals.
		if (FeatureFlags.isEnabled("contacts_showAllSection")) {
			allSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			allSectionPosition = -1;
		}

		if (FeatureFlags.isEnabled("contacts_showTeltelinSection")) {
			appUsersSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			appUsersSectionPosition = -1;
		}

		if (FeatureFlags.isEnabled("contacts_showFavoritesSection")){
			favoritesSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			favoritesSectionPosition = -1;
		}

		if (FeatureFlags.isEnabled("contacts_showMostRecentSection")) {
			mostRecentSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			mostRecentSectionPosition = -1;
		}

		if (FeatureFlags.isEnabled("contacts_showBlockedUsersSection")) {
			blockedUsersSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			blockedUsersSectionPosition = -1;
		}

		if (FeatureFlags.isEnabled("contacts_showSharedContactsSection")) {
			sharedContactsSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			sharedContactsSectionPosition = -1;
		}

		if (FeatureFlags.isEnabled("contacts_showMvasContactsSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculateTabsPosition mvas contacts tab present ");
			mvasSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			mvasSectionPosition = -1;
		}

		if (FeatureFlags.isEnabled("contacts_showRemoteABSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculateTabsPosition remote AB contacts tab present ");
			remoteAbSectionPosition = curPositionSection;
			curPositionSection++;
		} else {
			remoteAbSectionPosition = -1;
		}

		// With all nine flags on, brand takes position 8 and pageCount is 9; as the last section
		// it does not advance the counter.
		if (FeatureFlags.isEnabled("contacts_showBrandContactsSection")) {
			Logger.Logger.debug("BuddyListPagerAdapter:calculateTabsPosition brand contacts tab present ");
			brandSectionPosition = curPositionSection;
		} else {
			brandSectionPosition = -1;
		}

	}

	@Override
	public final Fragment getItem(int positionSection) {
		// Fragments are created new here; the base FragmentPagerAdapter calls this only when the
		// FragmentManager does not already hold a fragment for the position.
		Fragment fragment = null;
		// Unlike getPageTitle, the position is used without modulo. Disabled sections hold -1,
		// which no page position equals, so they never match.
		if (positionSection == allSectionPosition) {
			fragment = new BuddyListFragment(ContactFilter.ALL_CONTACTS, topBarController);
		} else if (positionSection == appUsersSectionPosition) {
			fragment = new BuddyListFragment(ContactFilter.TELTELIN_CONTACTS, topBarController);
		} else if (positionSection == favoritesSectionPosition) {
			fragment = new BuddyListFavoritesFragment(ContactFilter.FAVORITES, topBarController);
		} else if (positionSection == mostRecentSectionPosition) 	{
			fragment = new BuddyListMostRecentFragment(ContactFilter.ALL_CONTACTS, topBarController);
		} else if (positionSection == blockedUsersSectionPosition) {
			fragment = new BuddyListBlockedUsersFragment(ContactFilter.ALL_CONTACTS, topBarController);
		} else if (positionSection == sharedContactsSectionPosition) {
			fragment = new BuddySharedContactsFragment(ContactFilter.ALL_CONTACTS, topBarController);
		} else if (positionSection == mvasSectionPosition)	{
			fragment = new BuddyListMvasFragment(ContactFilter.MVAS, topBarController);
		} else if (positionSection == remoteAbSectionPosition) {
			fragment = new BuddyListRemoteAddressBookFragment(ContactFilter.ALL_CONTACTS, topBarController);
		} else if (positionSection == brandSectionPosition) {
			fragment = new BuddyListSubBrandFragment(ContactFilter.SUB_BRAND_CONTACTS, topBarController);
		} else {
			// Fallback for a position no section holds: an all-contacts list.
			fragment = new BuddyListFragment(ContactFilter.ALL_CONTACTS, topBarController);
		}

		return fragment;
	}

	@Override
	public final int getCount() {
		// This is zero when every flag is off.
		return 	pageCount;
	}

}
