package com.teltelin.ui.list;

import android.view.View;

/**
 * One row of a ListItemAdapter: its layout, its kind, and how it fills a view of that layout.
 * getType and getItemType are one member under two names; a row gives either.
 */
public interface ListItemBinder {

	int getLayoutId();

	void bindView(View view);

	default ListItemType getType() {
		return getItemType();
	}

	default ListItemType getItemType() {
		return getType();
	}
}
