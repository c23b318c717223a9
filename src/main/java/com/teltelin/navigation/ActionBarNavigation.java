/*
 * Maps an action bar item id to the activity class of its section and starts that activity unless
 * the current one already is an instance of it. Ids of other items return false, so the caller can
 * handle them itself.
 */
package com.teltelin.navigation;

import android.app.Activity;
import android.content.Intent;

import com.teltelin.ViewIds;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.CallLogActivity;
import com.tortanor.ui.DialerActivity;
import com.tortanor.ui.MainSettingsActivity;
import com.tortanor.ui.MessageLogActivity;
import com.tortanor.ui.UserInfoActivity;

/**
 * The navigation buttons of the action bar: each item opens its section's screen; an item of
 * the screen already shown does nothing. False for items that are no navigation.
 */
public final class ActionBarNavigation {

	private ActionBarNavigation() {
	}

	public static boolean handleItemSelected(int itemId, Activity activity) {
		Class<?> target;
		if (itemId == ViewIds.menu_contacts) {
			// The contacts target comes from the base activity at run time, not from a fixed
			// class.
			target = BaseTeltelinActivity.getHomeScreenActivity();
		} else if (itemId == ViewIds.menu_calls) {
			target = CallLogActivity.class;
		} else if (itemId == ViewIds.menu_texts) {
			target = MessageLogActivity.class;
		} else if (itemId == ViewIds.menu_dialer) {
			target = DialerActivity.class;
		} else if (itemId == ViewIds.menu_profile) {
			target = UserInfoActivity.class;
		} else if (itemId == ViewIds.menu_settings) {
			target = MainSettingsActivity.class;
		} else {
			return false;
		}
		// isInstance also matches subclasses, so a screen derived from the target counts as
		// already shown.
		if (!target.isInstance(activity)) {
			Intent intent = new Intent(activity, target);
			if (target == MainSettingsActivity.class) {
				intent.putExtra("more_settings_section", "more_settings_item");
			}
			// REORDER_TO_FRONT brings an instance of the target already in the task to the front
			// instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
		// True even when nothing was started, since the item was still handled.
		return true;
	}

	public static boolean onItemSelected(int itemId, Activity activity) {
		return handleItemSelected(itemId, activity);
	}
}
