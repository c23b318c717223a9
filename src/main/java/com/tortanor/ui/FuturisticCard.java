package com.tortanor.ui;

import android.content.Context;
import android.widget.Toast;

import com.teltelin.Strings;
import com.teltelin.UserId;

/**
 * Alerts about a buddy's card that need no screen of their own.
 */
public final class FuturisticCard {

	private FuturisticCard() {
	}

	/** Tells the user that calling this number needs a call-out subscription. */
	public static void sendNoSubscriptionAlertDirectlyToApp(Context context, UserId userId) {
		String text = context.getString(Strings.no_subscription_alert, userId.getPhoneNumber());
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
