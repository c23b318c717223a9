package com.teltelin;

import com.teltelin.core.TypingInfo;

/**
 * A chat with one sender, as handed to IncomingImListener: the sender and the last message received.
 */
public final class ImSession {
	private final Buddy sender;
	private final TypingInfo lastMessage;

	public ImSession(Buddy sender, TypingInfo lastMessage) {
		this.sender = sender;
		this.lastMessage = lastMessage;
	}

	public Buddy getSender() {
		return sender;
	}

	public TypingInfo getLastMessage() {
		return lastMessage;
	}
}
