/*
 * Shows the user's profile by placing a MyProfileFragment in the profile container, provided the
 * application is ready. Lazy getters hand out the profile, admin and device settings fragments,
 * creating each on first request. deactivateMyProfile clears the stored validation, terms
 * acceptance and profile data, sets the inherited shouldLogout flag, and finishes with RESULT_OK.
 */
package com.tortanor.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.ui.frag.MyAdminSettingsFragment;
import com.teltelin.ui.frag.MyDeviceSettingsFragment;
import com.teltelin.ui.frag.MyProfileFragment;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;

public class MyProfileActivity extends MenuActivity {

	protected MyProfileFragment mProfileFragment = null;
	protected MyAdminSettingsFragment mAdminSettingsFragment = null;
	protected MyDeviceSettingsFragment mDeviceSettingsFragment = null;
	private static final String PROFILE_TAG = "my_profile_fragment";

	/**
	 * Creates the fragment on first call only. After onCreate has added its own instance, this
	 * getter returns that same instance.
	 */
	public MyProfileFragment getMyProfileFragment() {
		if (mProfileFragment == null) {
			mProfileFragment = new MyProfileFragment();
		}
		return mProfileFragment;
	}
	/**
	 * Only created here on request; this activity never adds it to a container.
	 */
	public MyAdminSettingsFragment getAdminFragment() {
		if (mAdminSettingsFragment == null) {
			mAdminSettingsFragment = new MyAdminSettingsFragment();
		}
		return mAdminSettingsFragment;
	}
	
	public MyDeviceSettingsFragment getDevieFragment() {
		if (mDeviceSettingsFragment == null) {
			mDeviceSettingsFragment = new MyDeviceSettingsFragment();
		}
		return mDeviceSettingsFragment;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the application is not ready, no layout is set and mProfileFragment stays null.
		if (!isApplicationReady) {
			onApplicationNotReady();
		} else {
			setContentView(LayoutIds.MY_PROFILE);
			mProfileFragment = (MyProfileFragment) getSupportFragmentManager().findFragmentByTag(PROFILE_TAG);
			if (mProfileFragment == null) {
				mProfileFragment = new MyProfileFragment();
				Bundle bundle = new Bundle();
				mProfileFragment.setArguments(bundle);

				getSupportFragmentManager().beginTransaction()
				.add(ViewIds.MY_PROFILE_CONTAINER, mProfileFragment, PROFILE_TAG)
				.commit();
			}
		}
	}
	
	@Override
	public void handleFirstDrawerMovement() {
		// The fragment is notified before the superclass handles the drawer movement.
		mProfileFragment.onFirstDrawerMovement();
		super.handleFirstDrawerMovement();
	}
	
	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.MORE_PROFILE;
	};
	
	// -------------------------------------------------------
	// fTitle
	// -------------------------------------------------------
	@Override
	protected void setTopMenu() {
		super.setTopMenu();
		mTitleFragment.setTitleText(getString(Strings.Str_OH1_MY_PROFILE));
	}
	
	public void deactivateMyProfile() {
		// All three profile keys are reset in a single commit before the screen finishes.
		SharedPreferences.Editor prefsEditor = TeltelinApplication.getInstance().getPreferences().edit();
		prefsEditor.putBoolean("USER_VALIDATED", false);
		prefsEditor.putBoolean("user_accepted_legal_terms", false);
		prefsEditor.putString("profile_json_data_key", null);
		prefsEditor.commit();
		shouldLogout = true;
		setResult(RESULT_OK);
		finish();
	}
	
	


}
