package com.teltelin.ui.menu;

import android.content.Context;

/**
 * One entry of a screen's filter spinner: the filter value and the text shown for it.
 */
public class SpinnerFilterItem {
	private final Context mContext;
	private final Object mFilter;
	private final String mTitle;

	public SpinnerFilterItem(Context context, Object filter, String title) {
		mContext = context;
		mFilter = filter;
		mTitle = title;
	}

	public Object getFilter() {
		return mFilter;
	}

	public String getTitle() {
		return mTitle;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
