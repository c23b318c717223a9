/*
 * A menu row of TITLE type whose text is resolved once from a string resource through the fragment
 * at construction, then set with the shared typeface in bindView.
 */
package com.teltelin.ui.topbar;

import android.view.View;
import android.widget.TextView;

import com.teltelin.ui.list.ListItemType;
import com.teltelin.Ids;
import com.teltelin.Layouts;

final class UserMenuTitleItem extends UserMenuItem {
	final UserMenuFragment fragment;
	private String title;

	public UserMenuTitleItem(UserMenuFragment paramUserMenuFragment, int paramInt) {
		fragment = paramUserMenuFragment;
		title = fragment.getString(paramInt);
	}

	@Override
	public  final int getLayoutId() {
		return Layouts.user_menu_title;
	}

	@Override
	public  final void bindView(View paramView) {
		// The layout must provide an Ids.title TextView, since it is not null-checked.
		TextView localTextView = (TextView) paramView.findViewById(Ids.title);
		localTextView.setText(title);
		localTextView.setTypeface(typeface);
	}

	@Override
	public  final ListItemType getItemType() {
		return UserMenuItemType.TITLE;
	}
}
