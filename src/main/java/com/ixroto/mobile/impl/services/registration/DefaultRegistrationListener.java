/*
 * Implements every registration and notification-socket callback by writing one log line.
 * Successes and state changes log at INFO, and failures log at ERROR with the MobileError
 * appended. Nothing is kept or forwarded, so an application that needs to react must pass its own
 * listener.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Listener used when registerToServer is given none: it logs every event.
 */
public class DefaultRegistrationListener implements RegistrationApplicationListener {

	private static final String TAG = "DefaultRegistrationListener";

	@Override
	public void registerSucceeded() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Registration succeeded");
	}

	@Override
	public void registerFailed(MobileError mobileError) {
		// The error is joined by string concatenation, so a null MobileError logs as "null"
		// instead of throwing.
		LogManager.log(Constants.LogLevel.ERROR, TAG, "Registration failed :: " + mobileError);
	}

	@Override
	public void unregisterSucceeded() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Deregistration succeeded");
	}

	@Override
	public void unregisterFailed(MobileError mobileError) {
		LogManager.log(Constants.LogLevel.ERROR, TAG, "Deregistration failed :: " + mobileError);
	}

	@Override
	public void renewRegistrationFailed(MobileError mobileError) {
		// A renewal failure is only logged here; no retry is started.
		LogManager.log(Constants.LogLevel.ERROR, TAG, "Renew registration failed :: " + mobileError);
	}

	@Override
	public void registrationStateChanged(Constants.RegistrationStates registrationStates) {
		// The state is logged in its string form, so the message shows the enum constant's name.
		LogManager.log(Constants.LogLevel.INFO, TAG, "Registration state changed to " + registrationStates);
	}

	@Override
	public void notificationSocketConnected() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Notification socket connected");
	}

	@Override
	public void notificationSocketConnecting() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Notification socket connecting");
	}

	@Override
	public void notificationSocketDisconnected() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Notification socket disconnected");
	}

	@Override
	public void notificationSocketFailedWithError(MobileError error) {
		LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification socket failed :: " + error);
	}
}
