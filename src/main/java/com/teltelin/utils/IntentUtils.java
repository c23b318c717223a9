package com.teltelin.utils;

import android.content.Intent;

/**
 * Intents to other applications.
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	/** An e-mail to the addresses with the subject and, when not null, the text. */
	public static Intent createEmailIntent(String[] to, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		return intent;
	}
}
