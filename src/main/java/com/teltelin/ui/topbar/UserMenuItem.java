package com.teltelin.ui.topbar;

import android.graphics.Typeface;

import com.teltelin.Ids;
import com.teltelin.ui.list.ListItemBinder;

/**
 * A row of the user menu, drawn in the menu's typeface
 */
abstract class UserMenuItem implements ListItemBinder {

	static final int textViewId = Ids.title;
	static final int iconViewId = Ids.icon;

	/** The menu font; null draws the default one */
	Typeface typeface;
}
