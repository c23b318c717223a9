/*
 * Builds the user menu as a list of rows: a title, a package row with the credit balance when
 * credit info is available, and four button rows that open the profile screen, open the settings
 * screen, start a picture picker, or ask the listener for the exit dialog. The picker is started
 * on the hosting activity, so its result reaches the activity, which has to pass it on to
 * handleActivityResult. That method previews the picked image in the menu's picture view and, on a
 * separate thread, decodes it again and sets it on the session's user.
 */
package com.teltelin.ui.topbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserProfile2;
import com.teltelin.ViewIds;
import com.teltelin.comm.account.RewardType;
import com.teltelin.comm.account.UserInfo;
import com.teltelin.credits.CreditInfo;
import com.teltelin.logging.Logger;
import com.teltelin.ui.list.ListItemAdapter;
import com.tortanor.ui.MainSettingsActivity;
import com.tortanor.ui.MyProfileActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user menu: the user's picture, the package with its credit, and rows to the profile, the
 * settings, a new picture and exit.
 */
public class UserMenuFragment extends Fragment {

	/**
	 * Request code of the picture picker; handleActivityResult handles only results carrying it,
	 * so it must not clash with other request codes the hosting activity uses.
	 */
	static final int PICK_PICTURE = 7301;
	/** Any image type */
	static final String IMAGES = "image/" + '*';

	/**
	 * Read only when the exit row is tapped; while null that row does nothing.
	 */
	private TopBarListener listener;
	/**
	 * Set in onCreateView, so the view has to exist before handleActivityResult previews a picked
	 * image in it.
	 */
	private ImageView picture;

	public final void setListener(TopBarListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.user_menu, container, false);
		// The adapter is also given the number of row kinds, the count of UserMenuItemType values
		// (three).
		picture = (ImageView) root.findViewById(ViewIds.user_menu_picture);
		((ListView) root.findViewById(ViewIds.user_menu_list)).setAdapter(new ListItemAdapter(getActivity(), buildItems(),
				UserMenuItemType.values().length));
		return root;
	}

	private List<UserMenuItem> buildItems() {
		List<UserMenuItem> items = new ArrayList<UserMenuItem>();
		items.add(new UserMenuTitleItem(this, Strings.user_menu_title));
		CreditInfo credit = TeltelinApplication.getInstance().getSettingsManager().getCreditInfo();
		// No credit row without credit info or when it is marked unavailable; the subtitle is the
		// subscription text or empty, and the balance is cast to int, so a fractional 12.75 would
		// show as 12.
		if (credit != null && !credit.isUnavailable()) {
			items.add(new UserMenuPackageItem(this, new UserInfo(getString(Strings.user_menu_package),
					credit.isSubscription() ? getString(Strings.user_menu_subscription) : "", (int) credit.getBalance(),
					RewardType.BALANCE, false)));
		}
		items.add(new UserMenuButtonItem(getString(Strings.user_menu_profile), DrawableRes.ic_toolbar_profile, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyProfileActivity.class));
			}
		}));
		items.add(new UserMenuButtonItem(getString(Strings.user_menu_settings), DrawableRes.ic_toolbar_settings, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MainSettingsActivity.class).putExtra("more_settings_section", "more_settings_item"));
			}
		}));
		items.add(new UserMenuButtonItem(getString(Strings.user_menu_picture), DrawableRes.ic_toolbar_picture, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(IMAGES);
				// Started on the activity rather than the fragment, so the result comes back to
				// the activity's onActivityResult with PICK_PICTURE unchanged.
				getActivity().startActivityForResult(pick, PICK_PICTURE);
			}
		}));
		items.add(new UserMenuButtonItem(getString(Strings.user_menu_exit), DrawableRes.ic_toolbar_exit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.showExitDialog();
				}
			}
		}));
		return items;
	}

	/**
	 * Shows a picked picture and sends it to the server; false for results that are not the menu's
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False lets the caller try its other result handlers.
		if (requestCode != PICK_PICTURE) {
			return false;
		}
		// A cancelled pick or one with no uri still counts as handled and changes nothing.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			final Uri picked = data.getData();
			// The preview and the stored picture are decoded separately: the task gets the view,
			// the thread below decodes the uri again for the session.
			new ImageLoadTask(picture, getActivity()).execute(new Uri[] { picked });
			// Taken here on the UI thread; the worker uses it for decoding.
			final Context context = getActivity().getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserProfile2 session = TeltelinApplication.getInstance().getSessionManager();
					try {
						Bitmap bitmap = ImageLoadTask.decodeBitmap(context, picked);
						// With no session, no user or no bitmap, the decoded picture is dropped.
						if (bitmap != null && session != null && session.getUser() != null) {
							session.getUser().setPicture(bitmap);
						}
					} catch (IOException e) {
						// A read failure is only logged; the preview may already show the image.
						Logger.error("UserMenuFragment: picture not read: " + e);
					}
				}
			}, "profile-picture").start();
		}
		// True once the request code matches, whatever the outcome.
		return true;
	}
}
