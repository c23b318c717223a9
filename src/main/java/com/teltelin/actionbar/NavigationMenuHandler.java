package com.teltelin.actionbar;

import android.app.Activity;

import com.teltelin.navigation.ActionBarNavigation;

/**
 * The action bar navigation (ActionBarNavigation) under the call log's name
 */
public final class NavigationMenuHandler {

	private NavigationMenuHandler() {
	}

	public static boolean handleItem(int itemId, Activity activity) {
		return ActionBarNavigation.handleItemSelected(itemId, activity);
	}
}
