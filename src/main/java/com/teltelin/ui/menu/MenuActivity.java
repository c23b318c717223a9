package com.teltelin.ui.menu;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.ui.topbar.TopBarSection;
import com.tortanor.ui.TeltelinTitleActivity;

/**
 * Base of the sectioned screens: the title bar, the navigation drawer (when the layout has one)
 * with the screen's section marked, and the toolbar helpers.
 */
public class MenuActivity extends TeltelinTitleActivity {

	protected final NavigationMenuFragment navigationMenuFragment = new NavigationMenuFragment();
	private DrawerLayout mDrawerLayout;
	private boolean mDrawerMoved = false;

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		// The drawer is optional: without one the fragment only keeps the selected section.
		mDrawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
		if (mDrawerLayout != null && !navigationMenuFragment.isAdded()
				&& findViewById(ViewIds.navigation_drawer) != null) {
			getSupportFragmentManager().beginTransaction().replace(ViewIds.navigation_drawer, navigationMenuFragment).commit();
			mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					if (!mDrawerMoved) {
						mDrawerMoved = true;
						handleFirstDrawerMovement();
					}
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					mDrawerMoved = false;
				}
			});
		}
		navigationMenuFragment.setSelectedSection(getSectionName());
		if (mTitleFragment != null) {
			setTopMenu();
		}
	}

	protected TopBarSection getSectionName() {
		return TopBarSection.SUB_SECTION;
	}

	@Override
	protected void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
			// Sub screens go back through the home button; the drawer sections open the drawer.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Called on the first drawer movement after it was closed: the keyboard gets out of the way.
	 */
	public void handleFirstDrawerMovement() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * A title-bar button was pressed (or its key, such as search); screens with such buttons act
	 * on the button's id.
	 */
	public void onButtonClicked(int resId) {
		Logger.debug(getClass().getSimpleName() + ":onButtonClicked " + resId);
	}

	protected void closeMenu() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawers();
		}
	}

	protected void updateToolbarMenu(Menu menu, int itemId, int iconResId) {
		MenuItem item = menu.findItem(itemId);
		if (item != null) {
			item.setIcon(iconResId);
			item.setVisible(true);
		}
	}

	protected int toPixels(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout != null && navigationMenuFragment.isAdded()) {
				mDrawerLayout.openDrawer(findViewById(ViewIds.navigation_drawer));
			} else {
				Logger.debug(getClass().getSimpleName() + ":onOptionsItemSelected home");
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
