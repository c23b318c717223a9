package com.teltelin.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.teltelin.ContactFactory;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.contacts.ContactActions;

/**
 * Numbers that are not phone numbers but app services, when they reach the app from the phone's
 * dialer: the echo number places the test call on the echo service.
 */
public final class SpecialNumberHandler {

	private SpecialNumberHandler() {
	}

	public static boolean isSpecialNumber(String phone) {
		return CallUtils.isEchoNumber(phone);
	}

	public static void handle(String phone, Activity activity) {
		ContactActions.startContactAction(
				ContactFactory.createContact(new UserId(activity.getString(Strings.echoUserId), TServiceId.EOFEchoServiceId)),
				TServiceId.EOFEchoServiceId, activity, phone, ((FragmentActivity) activity).getSupportFragmentManager());
	}
}
