package com.teltelin.commands;

/**
 * Commands handed around the application by name through the CommandDispatcher
 */
public enum AppCommand {
	EXIT_APPLICATION,
	RESTART_APPLICATION,
	DEACTIVATE_APPLICATION,
	UPDATE_ADDRESS_BOOK
}
