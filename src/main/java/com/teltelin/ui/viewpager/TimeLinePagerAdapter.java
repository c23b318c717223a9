/*
 * Builds up to three timeline pages (chats, all and calls) from feature flags and a chats-only
 * switch. The constructor fills sectionTypes so that indexes 0, 1 and 2 stand for chats, all and
 * calls, and each entry holds that section's page position or -1. getPageTitle compares a position
 * against these entries, and getItem looks the position up with indexOf to pick a TimeLineFragment
 * filter for the stored UserId.
 */
package com.teltelin.ui.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltelin.UserId;
import com.teltelin.Strings;
import com.teltelin.TimeLineFilter;
import com.teltelin.TeltelinApplication;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.chat.TimeLineFragment;

import java.util.ArrayList;

public final class TimeLinePagerAdapter extends FragmentStatePagerAdapter {
	private boolean chatsOnly;
	private int pageCount;
	/**
	 * The index is the section (0 chats, 1 all, 2 calls) and the value is its page position or -1;
	 * in chats-only mode it holds index 0 only.
	 */
	ArrayList<Integer> sectionTypes;
	UserId userId;

	public TimeLinePagerAdapter(FragmentManager paramFragmentManager,
			UserId paramUserId, boolean paramBoolean) {
		super(paramFragmentManager);
		sectionTypes = new ArrayList<>();
		userId = paramUserId;
		chatsOnly = paramBoolean;
		pageCount = 0;

		// Each enabled section takes the next position, disabled ones -1
		int localPositionSection = -1;
		ArrayList<Integer> localArrayList = sectionTypes;
		int i;
		if (FeatureFlags.isEnabled("timeline_show_chats_section")) {
			i = pageCount;
			pageCount = i + 1;
		} else {
			i = -1;
		}
		Integer localInteger1 = Integer.valueOf(i);
		localArrayList.add(0, localInteger1);
		// Example: with chats and calls on, all off and not chats-only, sectionTypes becomes [0,
		// -1, 1] and pageCount 2.
		if (!chatsOnly) {
			ArrayList<Integer> localArrayList11 = sectionTypes;
			int m;
			if (FeatureFlags.isEnabled("timeline_show_all_section")) {
				m = pageCount;
				pageCount = m + 1;
			} else {
				m = -1;
			}
			Integer localInteger11 = Integer.valueOf(m);
			localArrayList11.add(1, localInteger11);
			ArrayList<Integer> localArrayList12 = sectionTypes;
			if (FeatureFlags.isEnabled("timeline_show_calls_section")) {
				localPositionSection = pageCount;
				pageCount = localPositionSection + 1;
			}
			Integer localInteger12 = Integer.valueOf(localPositionSection);
			localArrayList12.add(2, localInteger12);
		}

	}

	@Override
	public final CharSequence getPageTitle(int paramInt) {
		int realPositionSection = paramInt;
		// This early return also keeps sectionTypes.get(1) from being reached when chats-only mode
		// stored just one entry, where it would throw.
		if (chatsOnly){
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.timeline_tab_all);
		}
		if (realPositionSection == sectionTypes.get(0)
				.intValue()) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.timeline_tab_chats);
		}
		if (realPositionSection == sectionTypes.get(1)
				.intValue()) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.timeline_tab_all);
		}
		if (realPositionSection == sectionTypes.get(2)
				.intValue()) {
			return TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.timeline_tab_calls);
		}

		return super.getPageTitle(paramInt);
	}

	@Override
	public final Fragment getItem( int position) {
		// indexOf turns a page position back into its section index. In the example above,
		// position 1 gives index 2, the calls filter, while an unknown position gives -1 and falls
		// through to chats only.
		int section = sectionTypes.indexOf(Integer.valueOf(position));
		switch (section) {
		case 0:
			return new TimeLineFragment(userId, TimeLineFilter.CHATS_ONLY);
		case 1:
			return new TimeLineFragment(userId, TimeLineFilter.ALL);
		case 2:
			return new  TimeLineFragment(userId, TimeLineFilter.CALLS_ONLY);
		}
		return new TimeLineFragment(userId, TimeLineFilter.CHATS_ONLY);
	}

	@Override
	public final int getCount() {
		return pageCount;
	}
}
