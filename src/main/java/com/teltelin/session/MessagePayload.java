package com.teltelin.session;

/**
 * The extra content of a chat message (an attachment description), stored as its text in column data_1.
 */
public final class MessagePayload {
	private final String content;

	public MessagePayload(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content;
	}
}
