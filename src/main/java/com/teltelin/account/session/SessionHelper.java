package com.teltelin.account.session;

import android.app.Activity;

import com.teltelin.TeltelinApplication;

/**
 * Ends the user's session when the server asks for it: the user must register again, then the application logs
 * out (performLogOut) and restarts at the splash screen.
 */
public final class SessionHelper {

	private static final SessionHelper instance = new SessionHelper();

	public static SessionHelper getInstance() {
		return instance;
	}

	/** The stored registration no longer counts. */
	public void prepare() {
		TeltelinApplication.getInstance().getPreferences().edit().putBoolean("USER_VALIDATED", false).commit();
	}

	public void logOut(Activity activity) {
		TeltelinApplication.getInstance().performLogOut(activity);
	}
}
