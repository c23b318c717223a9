package com.teltelin;

/**
 * A component that TeltelinApplication starts in startApplication and releases in exitApplication.
 */
public interface ContactsApi {
	void start();

	void release();
}
