package com.teltelin.command;

/**
 * Command names as the settings screens give them; they match com.teltelin.commands.AppCommand
 */
public enum AppCommand {
	EXIT_APPLICATION,
	RESTART_APPLICATION,
	DEACTIVATE_APPLICATION,
	UPDATE_ADDRESS_BOOK
}
