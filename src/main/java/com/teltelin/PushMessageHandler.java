package com.teltelin;

import android.content.Context;
import android.content.Intent;

import com.teltelin.logging.Logger;
import com.tortanor.CallService;

/**
 * A push message from the server (extras "action_type", "caller_id", "extra"): the application keeps what it
 * is about for the alive message it sends after login (setPushCallParameters) and the call service connects.
 */
public final class PushMessageHandler {

	private final Context context;
	private final Intent message;

	public PushMessageHandler(Context context, Intent message) {
		this.context = context;
		this.message = message;
	}

	/** False for a message without an action type. */
	public boolean handle() {
		String action = message.getStringExtra("action_type");
		if (action == null) {
			Logger.warn("PushMessageHandler:handle no action type");
			return false;
		}
		int actionType;
		try {
			actionType = Integer.parseInt(action);
		} catch (NumberFormatException e) {
			Logger.warn("PushMessageHandler:handle bad action type " + action);
			return false;
		}
		TeltelinApplication.getInstance().setPushCallParameters(actionType, message.getStringExtra("caller_id"), message.getStringExtra("extra"), null,
				true);
		Intent service = new Intent(context, CallService.class);
		service.putExtra("start_teltelin_app", true);
		context.startService(service);
		return true;
	}
}
