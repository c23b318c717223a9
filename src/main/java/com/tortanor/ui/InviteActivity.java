package com.tortanor.ui;

import android.telephony.SmsManager;

import com.teltelin.Contact2;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

/**
 * Invitations to the app for people who don't use it yet.
 */
public final class InviteActivity {

	private InviteActivity() {
	}

	/** Sends the contact an SMS inviting them, with the app's store link. */
	public static void sendInvitation(Contact2 contact) {
		TeltelinApplication app = TeltelinApplication.getInstance();
		String number = contact.getUserId().getPhoneNumber();
		String text = app.getAppContext().getString(Strings.invite_sms_text, app.getDbFactory().getRateUrl());
		Logger.info("InviteActivity:sendInvitation to " + number);
		SmsManager sms = SmsManager.getDefault();
		sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
	}
}
