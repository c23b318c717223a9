/*
 * A menu row of ITEM type with a title, an icon and an optional click action. bindView fills
 * whichever of the text and icon views the layout has, using the shared typeface, then sets the
 * row's enabled state and listener. getItemType delegates to getItemCategory.
 */
package com.teltelin.ui.topbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.ui.list.ListItemType;
import com.teltelin.Layouts;

class UserMenuButtonItem extends UserMenuItem {
	private final View.OnClickListener clickListener;
	private final int iconResId;
	private final String title;

	@Override
	public ListItemType getItemType() {
		return getItemCategory();
	}

	/**
	 * paramInt is used as the icon's drawable resource id, and the listener may be null.
	 */
	public UserMenuButtonItem(String paramString, int paramInt, View.OnClickListener paramOnClickListener) {
		title = paramString;
		iconResId = paramInt;
		clickListener = paramOnClickListener;
	}

	@Override
	public int getLayoutId() {
		return Layouts.user_menu_button;
	}

	@Override
	public void bindView(View paramView) {
		TextView localTextView = (TextView) paramView.findViewById(textViewId);
		if (localTextView != null) {
			localTextView.setTypeface(typeface);
			localTextView.setText(title);
		}
		ImageView localImageView = (ImageView) paramView.findViewById(iconViewId);
		if (localImageView != null)
			localImageView.setImageResource(iconResId);
		// Items without a listener are shown disabled
		if (clickListener != null) {
			paramView.setEnabled(true);
			paramView.setOnClickListener(clickListener);
		} else {
			paramView.setEnabled(false);
		}
	}

	public UserMenuItemType getItemCategory() {
		return UserMenuItemType.ITEM;
	}
}
