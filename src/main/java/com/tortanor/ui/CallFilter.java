package com.tortanor.ui;

import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;

/**
 * Defines the call filter that was applied for the call log.
 */
enum CallFilter {
	ALL(Strings.callFilterAll),
	MISSED(Strings.callFilterMissed),
	OUT(Strings.callFilterOut),
	IN(Strings.callFilterIn);

	int messageResId;

	CallFilter(int messageResId) {
		this.messageResId = messageResId;
	}

	/**
	 * The label is read from resources on each call.
	 */
	@Override
	public String toString() {
		// It follows the current app resources rather than a cached string.
		TeltelinApplication app = TeltelinApplication.getInstance();
		return app.getStringResource(messageResId);
	}
}
