package com.teltelin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.teltelin.Buddy;
import com.teltelin.ContactFactory;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.contacts.ContactActions;
import com.teltelin.contacts.ContactManager;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;

/**
 * How the dial pad and the phone's own dialer place calls: the echo (test call) number goes to the
 * echo service, emergency numbers to the phone's dialer, any other number through the app.
 */
public final class CallUtils {
	/** The number the dial pad calls the echo service (test call) with. */
	public static final String ECHO_NUMBER = "000";

	private CallUtils() {
	}

	public static boolean isEchoNumber(String number) {
		return ECHO_NUMBER.equals(number);
	}

	/** Numbers the phone itself must dial (emergency numbers), whatever their length. */
	public static boolean isDialableNumber(String number) {
		return number != null && number.length() > 0 && PhoneNumberUtils.isEmergencyNumber(number);
	}

	/** Hands the number to the phone's dialer; callDirectly places it at once (ACTION_CALL). */
	public static void dial(String number, Activity activity, boolean newTask, boolean callDirectly) {
		Intent intent = new Intent(callDirectly ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}

	/** A call over the phone network, for numbers the user chose to call that way. */
	public static void placeGsmCall(String number, Activity activity) {
		Logger.info("CallUtils:placeGsmCall " + number);
		dial(number, activity, false, true);
	}

	/**
	 * Calls a number typed on the dial pad: an app user in the address book is called through the
	 * app, anyone else through the call-out (or SIP, when on) service.
	 */
	public static void placeCall(long contactId, BaseTeltelinActivity activity, String number, String normalizedNumber) {
		Buddy buddy = contactId >= 0 ? ContactManager.getInstance().getContact(contactId) : null;
		if (buddy == null) {
			buddy = ContactFactory.getContactByPhone(normalizedNumber);
		}
		Logger.info("CallUtils:placeCall " + number + " contactId=" + contactId);
		if (buddy != null && buddy.isTeltelinUser()) {
			ContactActions.callContact(buddy, activity, false);
		} else {
			TServiceId service = TeltelinApplication.getInstance().getPreferences().getBoolean("sip_status", false)
					? TServiceId.ESIPServiceId : TServiceId.EfringOut;
			ContactActions.callNumber(buddy, service, activity, normalizedNumber, activity.getSupportFragmentManager());
		}
	}
}
