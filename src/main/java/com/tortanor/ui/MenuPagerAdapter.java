/*
 * Feeds a pager a fixed set of menu page fragments, one for each index from 0 below
 * CallScreenActivity.NUM_OF_ACTIVE_MENU_PAGES. The constructor builds them all, and later requests
 * get them back by position.
 */
package com.tortanor.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teltelin.ui.callscreens.ChocolateBarFragement;
import com.teltelin.logging.Logger;

import java.util.Vector;

final class MenuPagerAdapter extends FragmentPagerAdapter {
	final CallScreenActivity activity;
	
	public MenuPagerAdapter(final CallScreenActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		for (int i = 0; i < CallScreenActivity.NUM_OF_ACTIVE_MENU_PAGES; i++) {
			fragments.add(ChocolateBarFragement.newInstance(i));
		}
	}

	/**
	 * This initializer runs after super(fm) and before the constructor body, so the loop there
	 * finds the vector ready.
	 */
	Vector<Fragment> fragments = new Vector<Fragment>(CallScreenActivity.NUM_OF_ACTIVE_MENU_PAGES);

	@Override
	public int getCount() {
		return CallScreenActivity.NUM_OF_ACTIVE_MENU_PAGES;
	}



	@Override
	public Fragment getItem(int pos) {
		Logger.log("MenuAdapter:getItem: pos = " + pos);
		// Returns the same prebuilt instance on every call; a position outside the count makes
		// Vector.get throw.
		return fragments.get(pos);
	}



}
