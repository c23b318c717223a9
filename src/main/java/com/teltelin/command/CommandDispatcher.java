package com.teltelin.command;

/**
 * The one command dispatcher (see com.teltelin.commands.CommandDispatcher) under the name the
 * application core uses
 */
public final class CommandDispatcher extends com.teltelin.commands.CommandDispatcher {

	private static final CommandDispatcher INSTANCE = new CommandDispatcher();

	private CommandDispatcher() {
	}

	public static CommandDispatcher getInstance() {
		return INSTANCE;
	}
}
