package com.teltelin.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.teltelin.Buddy;
import com.teltelin.CallType;
import com.teltelin.contacts.ContactActions;

/**
 * Carries out the action a favourites widget entry (or a notification) asks for on its contact:
 * a chat, a call over the phone network or a call-out call; with none set, an app call.
 */
public final class SystemCallsHelper {

	private SystemCallsHelper() {
	}

	public static void startAction(Buddy contact, Activity activity) {
		CallType type = contact.getCallType();
		if (type == CallType.TELTELIN_CHAT) {
			ContactActions.openChat(contact, activity, false);
		} else if (type == CallType.GSM_VOICE_CALL) {
			CallUtils.placeGsmCall(contact.getNumber(), activity);
		} else if (type == CallType.TELTELIN_OUT_CALL) {
			ContactActions.callOut(contact, ((FragmentActivity) activity).getSupportFragmentManager(), activity);
		} else {
			ContactActions.callContact(contact, activity, false);
		}
	}
}
