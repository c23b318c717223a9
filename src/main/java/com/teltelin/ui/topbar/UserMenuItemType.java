package com.teltelin.ui.topbar;

import com.teltelin.ui.list.ListItemType;

/**
 * Kinds of user menu rows
 */
enum UserMenuItemType implements ListItemType {
	TITLE,
	PACKAGE,
	ITEM
}
