/*
 * Builds the logged-in user's id from the application's user name, always in the teltelin service.
 */
package com.teltelin.account;

import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;

/**
 * The logged-in user.
 */
public final class LocalUser {

	private LocalUser() {
	}

	public static UserId getUserId() {
		return new UserId(TeltelinApplication.getInstance().getUsername(), TServiceId.EOFServiceId);
	}
}
