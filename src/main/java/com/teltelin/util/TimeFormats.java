package com.teltelin.util;

import com.teltelin.TeltelinApplication;

import java.text.DateFormat;

/**
 * Date and time formats of the user's settings.
 */
public final class TimeFormats {

	private TimeFormats() {
	}

	/** The time-of-day format the user chose (12 or 24 hours). */
	public static DateFormat getTimeFormat() {
		return android.text.format.DateFormat.getTimeFormat(TeltelinApplication.getInstance().getAppContext());
	}
}
