/*
 * Serves tutorial pages from the activity's mPages list, so the page count and pages follow that
 * list.
 */
package com.tortanor.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class TutorialPagerAdapter extends FragmentPagerAdapter {
	
	final TutorialActivity activity;
	
	public TutorialPagerAdapter(final TutorialActivity activity
	, FragmentManager fm) {
		super( fm );
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// Reads the list on every call without copying it, so position must be below its current
		// size.
		return activity.mPages.get( position );
	}

	@Override
	public int getCount() {
		return activity.mPages.size();
	}
}
