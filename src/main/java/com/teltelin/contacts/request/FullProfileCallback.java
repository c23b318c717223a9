package com.teltelin.contacts.request;

import com.teltelin.contacts.FullProfile;

/**
 * Result of a FullProfileRequest, on the main thread
 */
public interface FullProfileCallback {

	void onResult(FullProfile profile);

	void onError(int errorNumber, String message);
}
