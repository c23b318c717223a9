/*
 * Binds a title and message pair into a list row built from LayoutIds.textPairItem. Every item
 * reports the GENERAL category as its type.
 */
package com.tortanor.ui;

import android.view.View;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.ui.list.ListItemBinder;
import com.teltelin.ui.list.ListItemType;

final class TextPairItem implements ListItemBinder {
	
	private static final int titleId = ViewIds.itemTitle;
	private static final int messageId = ViewIds.itemMessage;
	
	private final String title, message;
	private final ListCategory category;

	public TextPairItem(final String title, final String message) {
		this.title = title;
		this.message = message;
		// Every item gets GENERAL, whose type id is its ordinal, 0.
		this.category = ListCategory.GENERAL;
	}

	@Override
	public final int getLayoutId() {
		return LayoutIds.textPairItem;
	}

	/**
	 * Expects a view inflated from getLayoutId, because it looks up both ids there and casts them
	 * to TextView.
	 */
	@Override
	public final void bindView(View view) {
		((TextView) view.findViewById(titleId)).setText(title);
		((TextView) view.findViewById(messageId)).setText(message);
	}

	@Override
	public final ListItemType getType() {
		return category;
	}
}
