package com.teltelin.contacts.listener;

/**
 * The registration listener (contacts.registration.RegistrationListener) for screens that react
 * to finishRegistration
 */
public interface RegistrationListener extends com.teltelin.contacts.registration.RegistrationListener {

	@Override
	void finishRegistration();
}
