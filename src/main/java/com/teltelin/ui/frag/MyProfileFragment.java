/*
 * Builds the profile page from the session's user and writes nickname and mood edits back through
 * save. Save runs on pause, before another fragment replaces this one, and on the first drawer
 * movement. It compares both fields with the user's values and calls setProfile only when either
 * one differs. The buttons reach the hosting MyProfileActivity, so the fragment must be attached
 * to that activity type for the cast in onCreateView to succeed.
 */
package com.teltelin.ui.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.SelfUser;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.ui.UiLog;
import com.tortanor.ui.MyProfileActivity;

/**
 * The user's own profile: user id, phone number, nickname and mood (kept when the screen is left or the
 * navigation drawer moves), with ways to the device and admin settings and to deactivation
 */
public class MyProfileFragment extends Fragment {

	/**
	 * Null until onCreateView runs, and save returns early on that, so a save before the view
	 * exists does nothing.
	 */
	private EditText nickname;
	private EditText mood;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.my_profile_page, container, false);
		((TextView) root.findViewById(ViewIds.my_profile_user_id)).setText(TeltelinApplication.getInstance().getUsername());
		nickname = (EditText) root.findViewById(ViewIds.my_profile_nickname);
		mood = (EditText) root.findViewById(ViewIds.my_profile_mood);
		SelfUser self = self();
		// Without a session there is no user to save to, so both fields are disabled and left
		// blank, and the phone number stays unset.
		nickname.setEnabled(self != null);
		mood.setEnabled(self != null);
		if (self != null) {
			nickname.setText(self.getNickname());
			mood.setText(self.getMood());
			((TextView) root.findViewById(ViewIds.my_profile_number)).setText(self.getPhone());
		}
		final MyProfileActivity activity = (MyProfileActivity) getActivity();
		root.findViewById(ViewIds.my_profile_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(activity.getDevieFragment());
			}
		});
		root.findViewById(ViewIds.my_profile_admin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(activity.getAdminFragment());
			}
		});
		root.findViewById(ViewIds.my_profile_deactivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.deactivateMyProfile();
			}
		});
		return root;
	}

	final void show(Fragment fragment) {
		save();
		// Replaces whatever fragment fills this view's parent container and adds the change to the
		// back stack, so Back returns to the profile page; save runs first because the edit fields
		// go away with this view.
		getFragmentManager().beginTransaction().replace(((View) getView().getParent()).getId(), fragment).addToBackStack(null).commit();
	}

	@Override
	public void onPause() {
		save();
		super.onPause();
	}

	/** Keeps the edits and hides the keyboard before the drawer covers the screen */
	public void onFirstDrawerMovement() {
		save();
		InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		UiLog.hideKeyboard(manager, new View[] { nickname, mood });
	}

	/** The signed-in user, null before the session exists */
	private static SelfUser self() {
		return TeltelinApplication.getInstance().getSessionManager() == null ? null : TeltelinApplication.getInstance().getSessionManager().getUser();
	}

	private void save() {
		SelfUser self = self();
		if (nickname == null || self == null) {
			return;
		}
		String newNickname = nickname.getText().toString();
		String newMood = mood.getText().toString();
		// Both values are always sent together, so editing only the nickname still passes the
		// unchanged mood.
		if (!newNickname.equals(self.getNickname()) || !newMood.equals(self.getMood())) {
			self.setProfile(newNickname, newMood);
		}
	}
}
