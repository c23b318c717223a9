/*
 * A menu row showing the user's package. bindView writes the UserInfo name and description and,
 * unless the info is a reward, a details line formatted from string resources through the
 * fragment. getItemType reports PACKAGE.
 */
package com.teltelin.ui.topbar;

import android.view.View;
import android.widget.TextView;

import com.teltelin.ui.list.ListItemType;
import com.teltelin.Ids;
import com.teltelin.Layouts;
import com.teltelin.Strings;
import com.teltelin.comm.account.RewardType;
import com.teltelin.comm.account.UserInfo;

final class UserMenuPackageItem extends UserMenuItem {
	private UserInfo userInfo;
	final UserMenuFragment fragment;

	public UserMenuPackageItem(UserMenuFragment paramUserMenuFragment, UserInfo paramUserInfo) {
		fragment = paramUserMenuFragment;
		userInfo = paramUserInfo;
	}

	@Override
	public  final int getLayoutId() {
		return Layouts.user_menu_package;
	}

	@Override
	public  final void bindView(View paramView) {
		// The layout must contain the title, description and details views, since none of them is
		// null-checked.
		TextView localTextView1 = (TextView) paramView.findViewById(Ids.title);
		localTextView1.setText(userInfo.getName());
		localTextView1.setTypeface(typeface);
		TextView localTextView2 = (TextView) paramView.findViewById(Ids.description);
		localTextView2.setText(userInfo.getDescription());
		localTextView2.setTypeface(typeface);
		TextView localTextView3 = (TextView) paramView.findViewById(Ids.details);
		localTextView3.setTypeface(typeface);
		if (userInfo.isReward()) {
			// INVISIBLE hides the details but keeps their space in the row.
			localTextView3.setVisibility(View.INVISIBLE);
		} else {
			localTextView3.setVisibility(View.VISIBLE);
			localTextView3.setText(fragment.getString(Strings.package_balance, new Object[] { Integer.valueOf(userInfo.getBalance()) }));
			// For points rewards, the balance text just set is replaced by the points, goal and
			// reward values.
			if(userInfo.getRewardType() == RewardType.POINTS){
				localTextView3.setText(fragment.getString(Strings.package_points, new Object[] {Integer.valueOf(userInfo.getPoints()), Integer.valueOf(userInfo.getPointsGoal()), 
						Integer.valueOf(userInfo.getPointsReward())}));
			}
		}
	}

	@Override
	public  final ListItemType getItemType() {
		return UserMenuItemType.PACKAGE;
	}
}
