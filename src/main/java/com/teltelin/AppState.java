package com.teltelin;

/**
 * The application states in the order the application passes them: code compares states by this order
 * (for example every state from SESSION_CREATED on counts as a created session).
 */
public enum AppState {
	NOT_STARTED,
	STARTING,
	EXITING_NO_DB,
	WAITING_FOR_CREDENTIALS,
	STARTED,
	PENDING_VALIDATION,
	PENDING_AUTOMATIC_VALIDATION,
	VALIDATION_STARTED,
	IN_LOGIN,
	LOGIN_CANCELED,
	LOGIN_FAILED_WRONG_CREDENTIALS,
	NO_INTERNET_CONNECTION_SAVED_CREDENTIALS,
	SESSION_CREATED,
	RECONNECTING,
	DISCONNECTED,
	DISCONNECTED_FORCE,
	EXITING
}
