package com.teltelin.chat;

/**
 * One part of a chat message: its content (the text, or the address of the media) and type
 */
public class MessageAttachment {

	private final String content;
	private final String mimeType;

	public MessageAttachment(String content, String mimeType) {
		this.content = content;
		this.mimeType = mimeType;
	}

	public final String getContent() {
		return content;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final boolean isText() {
		return mimeType != null && mimeType.startsWith("text/plain");
	}
}
