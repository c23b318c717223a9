package com.teltelin.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The phone number line under a caller's name.
 */
public final class PhoneNumberView {

	private PhoneNumberView() {
	}

	/** Shows the number; the view is hidden when it is empty or the same as the title. */
	public static void show(TextView view, String number, String title) {
		if (TextUtils.isEmpty(number) || number.equals(title)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(number);
			view.setVisibility(View.VISIBLE);
		}
	}
}
