package com.teltelin.contacts.registration;

/**
 * Outcome of a registration request. A screen answers the success form it needs.
 */
public interface RegistrationListener {

	void onError(int error, String message);

	/** The account is registered and saved */
	default void onSuccess() {
	}

	/** The application is ready to continue past registration */
	default void finishRegistration() {
	}
}
