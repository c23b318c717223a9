/*
 * Registers for hint responses, starts the timeout and then sends the request. A response for the
 * asked user is handed to the main thread, where answer runs. The answered flag lets only the
 * first of response, timeout or send failure reach onUserDetailsReceived. It is never cleared, so
 * an instance delivers at most one answer.
 */
package com.teltelin.ui.callscreens;

import android.os.Handler;
import android.os.Looper;

import com.teltelin.ContactInfo;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.comm.message.ContactHintRequestMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageRegistry;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.UserDetails;
import com.teltelin.logging.Logger;

/**
 * Asks the server what it knows of a caller who is not in the address book. The answer (or null
 * after TIMEOUT_MS, or when the request cannot be sent) comes once, on the main thread.
 */
public abstract class AlienUserDetailsManager implements MessageObserver {

	static final long TIMEOUT_MS = 10000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private UserId asked;
	private boolean answered;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// On timeout the answer is null.
			answer(null);
		}
	};

	protected abstract void onUserDetailsReceived(UserDetails details);

	public void requestUserDetails(ContactInfo contact) {
		request(contact.getUserId());
	}

	protected final void request(UserId userId) {
		// The user is stored before the request is sent, so a response can be matched to it.
		asked = userId;
		registry().register(MessageType.GET_IS_CONTACT_A_HINT_RESPONSE_MESSAGE, this);
		handler.postDelayed(timeout, TIMEOUT_MS);
		try {
			TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new ContactHintRequestMessage(userId));
		} catch (Exception e) {
			Logger.error("AlienUserDetailsManager: request for " + userId + " failed " + e);
			// A failed send answers null at once, which also cancels the timer and drops the
			// registration.
			answer(null);
		}
	}

	private static MessageRegistry registry() {
		return TeltelinApplication.getInstance().getConnectionManager().getMessageRegistry();
	}

	@Override
	public void onMessage(Message2 message) {
		final UserDetails details = (UserDetails) message;
		// Responses are matched by id, so one about another user is ignored.
		if (asked != null && asked.getId().equals(details.getUserId().getId())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					answer(details);
				}
			});
		}
	}

	private void answer(UserDetails details) {
		if (answered) {
			return;
		}
		answered = true;
		// Removing the timer keeps a later null answer from firing.
		handler.removeCallbacks(timeout);
		registry().unregister(MessageType.GET_IS_CONTACT_A_HINT_RESPONSE_MESSAGE, this);
		onUserDetailsReceived(details);
	}
}
