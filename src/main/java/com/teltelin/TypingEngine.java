/*
 * Sends a typing indication to the server through the connection manager's sender. It remembers
 * the last peer and state, so repeating the same pair is skipped.
 */
package com.teltelin;

import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.message.TypingIndicationMessage;
import com.teltelin.logging.Logger;

import java.io.IOException;

/**
 * Tells the server when the user starts or stops typing to someone ('ia'); only changes are sent.
 */
public final class TypingEngine {

	private UserId lastUser;
	private boolean lastTyping;

	public synchronized void sendTyping(UserId to, boolean typing) {
		// lastUser starts null, so the first call always sends.
		if (to.equals(lastUser) && typing == lastTyping) {
			return;
		}
		ConnectionManager cm = TeltelinApplication.getInstance().getConnectionManager();
		if (cm == null) {
			return;
		}
		try {
			cm.getMessageSender().send(new OutgoingMessage(new TypingIndicationMessage(to.getId(), to.getServiceId(), Boolean.valueOf(typing))));
			// These are recorded only after a successful send, so a failed one is tried again on
			// the next equal call.
			lastUser = to;
			lastTyping = typing;
		} catch (IOException e) {
			Logger.warn("TypingEngine:sendTyping failed " + e);
		}
	}
}
