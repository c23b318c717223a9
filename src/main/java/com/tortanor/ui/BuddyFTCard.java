package com.tortanor.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.teltelin.Buddy;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.contacts.ContactActions;

/**
 * The call-out card of a buddy who is not an app user: calls the buddy's number through the
 * call-out service.
 */
public class BuddyFTCard {
	private final Buddy buddy;

	public BuddyFTCard(Buddy buddy) {
		this.buddy = buddy;
	}

	public void activateTeltelinOutProcess(FragmentManager manager) {
		FragmentActivity activity = (FragmentActivity) TeltelinApplication.getInstance().getUiActivity();
		ContactActions.callNumber(buddy, TServiceId.EfringOut, activity, buddy.getNumber(), manager);
	}
}
