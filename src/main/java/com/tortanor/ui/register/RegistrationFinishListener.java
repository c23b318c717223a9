/*
 * Single-method callback interface, sendFinishRegistration, with no arguments.
 */
package com.tortanor.ui.register;

public interface RegistrationFinishListener {
	public void sendFinishRegistration();
}
