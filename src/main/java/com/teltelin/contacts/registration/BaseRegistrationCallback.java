package com.teltelin.contacts.registration;

import com.teltelin.logging.Logger;

/**
 * Hands a registration outcome to the screen's listener
 */
public class BaseRegistrationCallback {

	private final RegistrationListener listener;

	public BaseRegistrationCallback(RegistrationListener listener) {
		this.listener = listener;
	}

	/** result: what the registration returned, if anything */
	public void onSuccess(Object result) {
		Logger.info("Registration succeeded");
		listener.onSuccess();
		listener.finishRegistration();
	}

	public void onError(int error, String message) {
		Logger.error("Registration failed " + error + " " + message);
		listener.onError(error, message);
	}
}
