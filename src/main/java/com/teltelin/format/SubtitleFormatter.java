package com.teltelin.format;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The subtitle under a call's title.
 */
public final class SubtitleFormatter {

	private SubtitleFormatter() {
	}

	/** Shows the phone type; the view is hidden when it is empty or says the same as the title. */
	public static void setSubtitle(TextView view, String phoneType, String title) {
		if (TextUtils.isEmpty(phoneType) || phoneType.equals(title)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(phoneType);
			view.setVisibility(View.VISIBLE);
		}
	}
}
