package com.teltelin.ui.callscreens;

import com.teltelin.UserId;
import com.teltelin.comm.message.ContactInfo;
import com.teltelin.comm.message.UserDetails;

/**
 * Asks the server for the hinted details (the number) of a caller, as AlienUserDetailsManager
 * does, and hands them on as a ContactInfo; null when the server has none
 */
public abstract class ContactHintLoader extends AlienUserDetailsManager {

	protected abstract void onContactHintLoaded(ContactInfo contact);

	public void loadContactHint(UserId userId) {
		request(userId);
	}

	@Override
	protected final void onUserDetailsReceived(UserDetails details) {
		onContactHintLoaded(details == null ? null : new ContactInfo(details));
	}
}
