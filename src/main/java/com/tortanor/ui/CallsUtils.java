package com.tortanor.ui;

import android.app.Activity;

import com.teltelin.Buddy;
import com.teltelin.Contact2;
import com.teltelin.ContactFactory;
import com.teltelin.TeltelinApplication;
import com.teltelin.callhistory.CallSource;
import com.teltelin.contacts.ContactActions;
import com.teltelin.logging.Logger;

/**
 * Call helpers of the call screens.
 */
public final class CallsUtils {

	private CallsUtils() {
	}

	/**
	 * Calls the contact again from the screen in front; false when there is no screen to call from.
	 */
	public static boolean tryMakeOneToOneCallFromBuddy(Contact2 contact, CallSource source) {
		Activity activity = TeltelinApplication.getInstance().getUiActivity();
		Logger.info("CallsUtils:tryMakeOneToOneCallFromBuddy source=" + source);
		if (activity == null || contact == null) {
			return false;
		}
		Buddy buddy = ContactFactory.createContact(contact.getUserId());
		ContactActions.callContact(buddy, activity, false);
		return true;
	}
}
