package com.teltelin.util;

import com.teltelin.CallType;
import com.teltelin.DrawableRes;

/**
 * The icon of a favourites widget entry's action: chat, phone call or call-out call.
 */
public final class ActionIcons {

	private ActionIcons() {
	}

	public static int getIconResource(CallType action) {
		if (action == CallType.TELTELIN_CHAT) {
			return DrawableRes.ic_action_new_message;
		}
		if (action == CallType.GSM_VOICE_CALL) {
			return DrawableRes.ic_action_dialer;
		}
		return DrawableRes.widget_action_call_out;
	}
}
