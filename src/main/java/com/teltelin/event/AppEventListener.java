package com.teltelin.event;

import com.teltelin.BuddyListApi;
import com.teltelin.TeltelinApplication;

/**
 * The application's listener of the event dispatcher: every change of the events tells the buddy list, whose
 * listeners refresh the lists showing events.
 */
public final class AppEventListener implements EventListener {

	@Override
	public void onNewEvent(EventDispatcher dispatcher, TeltelinEvent event) {
		notifyBuddyList();
	}

	@Override
	public void onEventDeleted(EventDispatcher dispatcher) {
		notifyBuddyList();
	}

	private static void notifyBuddyList() {
		BuddyListApi buddyList = TeltelinApplication.getInstance().getBuddyListManager();
		if (buddyList != null) {
			buddyList.notifyTeltelinEventsTableUpdated();
		}
	}
}
