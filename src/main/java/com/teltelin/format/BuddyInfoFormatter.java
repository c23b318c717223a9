package com.teltelin.format;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltelin.BuddyListApi;
import com.teltelin.Contact2;

/**
 * The info line of a buddy: its mood text from the buddy list.
 */
public final class BuddyInfoFormatter {

	private BuddyInfoFormatter() {
	}

	/** Shows the mood of the buddy with this name; hidden when there is no such buddy or no mood. */
	public static void fill(TextView view, BuddyListApi buddyList, String displayName) {
		Contact2 buddy = buddyList != null ? buddyList.findContact(displayName) : null;
		String mood = buddy != null ? buddy.getMood() : null;
		if (TextUtils.isEmpty(mood)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(mood);
			view.setVisibility(View.VISIBLE);
		}
	}
}
