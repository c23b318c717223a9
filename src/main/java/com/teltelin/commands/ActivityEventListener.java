package com.teltelin.commands;

/**
 * A screen that reacts to application commands
 */
public interface ActivityEventListener {

	void onCommandReceived(AppCommand appCommand);
}
