package com.teltelin.event;

/**
 * The media file of a chat message: its local path and, once sent or received, its content reference.
 */
public final class ChatAttachment {
	private final String path;
	public String content;

	public ChatAttachment(String path, String content) {
		this.path = path;
		this.content = content;
	}

	public String getPath() {
		return path;
	}
}
