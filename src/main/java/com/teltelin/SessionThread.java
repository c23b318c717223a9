package com.teltelin;

import com.teltelin.logging.Logger;

/**
 * Runs the work of a new session once the login succeeded: the buddy list loads the device contacts (on the
 * first login of a user also into the teltelin contacts group).
 */
public final class SessionThread extends Thread {

	private boolean firstTimeLogin;

	public SessionThread() {
		setName("SessionThread");
	}

	public void setFirstTimeLogin(boolean firstTimeLogin) {
		this.firstTimeLogin = firstTimeLogin;
	}

	@Override
	public void run() {
		Logger.debug("SessionThread:run firstTimeLogin=" + firstTimeLogin);
		BuddyListApi buddyList = TeltelinApplication.getInstance().getBuddyListManager();
		if (buddyList != null && !isInterrupted()) {
			buddyList.loadGsmContacts(false, firstTimeLogin);
		}
	}
}
