package com.teltelin.contacts.callbacks;

/**
 * The registration listener (contacts.registration.RegistrationListener) for screens that react
 * to onSuccess
 */
public interface RegistrationListener extends com.teltelin.contacts.registration.RegistrationListener {

	@Override
	void onSuccess();
}
