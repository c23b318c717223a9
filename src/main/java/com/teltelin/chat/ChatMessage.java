package com.teltelin.chat;

/**
 * A message the chat screen sends (the message attachment under the chat screen's name)
 */
public final class ChatMessage extends MessageAttachment {

	public ChatMessage(String content, String mimeType) {
		super(content, mimeType);
	}
}
