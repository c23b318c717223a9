package com.tortanor.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarController;
import com.teltelin.ui.topbar.TopBarListener;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.viewpager.BuddyListPagerAdapter;

/**
 * The home screen after login: the contact list, one pager page per enabled contacts section
 * (BuddyListPagerAdapter), under the title bar the list fragments report to.
 */
public class BuddyListActivity extends MenuActivity implements TopBarController, TopBarListener {

	private ViewPager mViewPager;
	private BuddyListPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isApplicationReady) {
			onApplicationNotReady();
			return;
		}
		setContentView(LayoutIds.buddy_list);

		mViewPager = (ViewPager) findViewById(ViewIds.buddy_list_pager);
		// The adapter is given this activity along with the support fragment manager, so the list
		// fragments it creates can report to this activity.
		mPagerAdapter = new BuddyListPagerAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mPagerAdapter);
		// The page count is logged because it depends on which contact sections are enabled.
		Logger.info("BuddyListActivity:onCreate pages=" + mPagerAdapter.getPageCount());

		// Set by the splash when it opens the home screen after the connection attempt.
		if (getIntent().getBooleanExtra("SHOW_WI_FI_NOT_CONNECTED_IF_NEDDED", false)) {
			showNoNetwrokDialogIfNeeded();
		}
	}

	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.CONTACTS;
	}

	@Override
	protected void setTopMenu() {
		super.setTopMenu();
		// The listener and title are set before refresh, so the bar draws with both in place.
		mTitleFragment.setTopBarListener(this);
		mTitleFragment.setTitle(getString(Strings.contacts_title));
		mTitleFragment.refresh();
	}

	@Override
	protected void setActionBar() {
		super.setActionBar();
		getSupportActionBar().setTitle(Strings.contacts_title);
	}

	// TopBarListener
	@Override
	public void openKeyboard(View view) {
		// Focus comes first, because showSoftInput only acts on a view that has focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void showExitDialog() {
		// Only asks for the exit dialog; building and handling it is left to the base activity.
		showDialog(DLG_EXIT_ID);
	}
}
