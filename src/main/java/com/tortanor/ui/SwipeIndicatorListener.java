/*
 * Logs each page selection of a pager and passes the new position to
 * callScreen.updateSwipeIndicator.
 */
package com.tortanor.ui;

import android.support.v4.view.ViewPager;

import com.teltelin.logging.Logger;

final class SwipeIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
	final CallScreenActivity activity;
	
	/**
	 * The indicator is updated through this reference, not through activity.
	 */
	private CallScreenActivity callScreen;
	
	public SwipeIndicatorListener( final CallScreenActivity activity
	, CallScreenActivity callScreen) {
		this.activity = activity;
		this.callScreen = callScreen;
	}
	
	@Override
	public void onPageSelected(int pos) {
		Logger.log("onPageSelected: " + pos);
		callScreen.updateSwipeIndicator(pos);
	}
}
