/*
 * Holds the one eagerly created dispatcher that RegistrationService uses for tasks, listener
 * callbacks and state notifications, inheriting all dispatch behaviour from ThreadDispatcher.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Reuse ThreadDispatcher singleton for registration service
 */
public class RegistrationThreadDispatcher extends ThreadDispatcher {
	private static RegistrationThreadDispatcher instance = new RegistrationThreadDispatcher();

	private RegistrationThreadDispatcher() {
	}

	public static RegistrationThreadDispatcher getInstance() {
		return instance;
	}
}
