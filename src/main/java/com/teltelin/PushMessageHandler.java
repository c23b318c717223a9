package com.teltelin;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.providers.kandy.services.KandyPushCoreService;
import com.teltelin.logging.Logger;
import com.tortanor.CallService;
import com.tortanor.ui.IncomingCallScreenActivity;

/**
 * A push message from the server (extras "action_type", "caller_id", "extra"): the application keeps what it
 * is about for the alive message (setPushCallParameters) and the call service connects. An incoming call
 * push opens the incoming call screen, whose answer sends the alive message.
 */
public final class PushMessageHandler {
	/** The action type of an incoming call push: the caller is in "caller_id", the call's id in "extra". */
	public static final int INCOMING_CALL = 1;

	private final Context context;
	private final Intent message;

	public PushMessageHandler(Context context, Intent message) {
		this.context = context;
		this.message = message;
	}

	/** False for a message without an action type. */
	public boolean handle() {
		String action = message.getStringExtra("action_type");
		if (action == null && message.hasExtra(KandyPushCoreService.EXTRA_MESSAGE)) {
			// the SDK's push (its events, or "go fetch" the pending ones: power saver keeps its socket closed)
			Kandy.getServices().getPushService().handlePushNotification(context, message, null);
			return true;
		}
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
		// a call push waits for the user's answer on the incoming call screen, which sends the alive
		// message; any other push is answered by the alive message after login
		boolean call = actionType == INCOMING_CALL;
		TeltelinApplication.getInstance().setPushCallParameters(actionType, message.getStringExtra("caller_id"), message.getStringExtra("extra"), null,
				!call);
		if (call) {
			Intent screen = new Intent(context, IncomingCallScreenActivity.class);
			screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			screen.putExtra("USER_ID", message.getStringExtra("caller_id"));
			screen.putExtra(IncomingCallScreenActivity.CALL_TYPE, 2);
			try {
				screen.putExtra(IncomingCallScreenActivity.CALL_ID, Long.parseLong(message.getStringExtra("extra")));
			} catch (NumberFormatException e) {
				Logger.warn("PushMessageHandler:handle call push without its call id");
			}
			context.startActivity(screen);
		}
		// the app starts; a call's screen stays on top of it, waiting for the session
		Intent service = new Intent(context, CallService.class);
		if (!call) {
			service.putExtra("start_teltelin_app", true);
		}
		context.startService(service);
		return true;
	}
}
