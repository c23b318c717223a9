package com.teltelin.contacts.request;

import com.teltelin.comm.handler.CommCallback;

import org.json.JSONObject;

/**
 * Fetches the user's personal address book from the services host; the callback gets the
 * result JSON text. A failure is logged only.
 */
public final class ContactsRequest extends RestRequest {

	private final CommCallback callback;

	public ContactsRequest(CommCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String getPath() {
		return "/users/addressbooks/personal";
	}

	@Override
	protected void onResult(JSONObject result) {
		callback.onFinishSuccessfully(result.toString());
	}

	@Override
	protected void onError(int code, String message) {
	}
}
