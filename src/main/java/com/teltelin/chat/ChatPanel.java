package com.teltelin.chat;

/**
 * A panel at the bottom of the chat (stickers, keyboard); the PanelManager keeps one open
 */
public interface ChatPanel {

	void open();

	void close();

	boolean isOpen();

	/** A disabled panel cannot open and closes */
	void setEnabled(boolean enabled);
}
