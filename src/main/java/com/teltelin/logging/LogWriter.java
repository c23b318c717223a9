/*
 * Passes each call on this instance to the static Logger method of the same name, so level
 * filtering and output happen only in Logger.
 */
package com.teltelin.logging;

/**
 * The instance form of {@link Logger} (Logger.Logger, Logger.instance, Logger.log): every call goes to Logger.
 */
public final class LogWriter implements LogSink {

	/**
	 * Package-private: outside code uses the shared instance that Logger holds.
	 */
	LogWriter() {
	}

	@Override
	public void verbose(String message) {
		Logger.verbose(message);
	}

	@Override
	public void trace(String message) {
		Logger.trace(message);
	}

	@Override
	public void debug(String message) {
		Logger.debug(message);
	}

	/**
	 * Short alias of debug.
	 */
	public void d(String message) {
		Logger.debug(message);
	}

	@Override
	public void info(String message) {
		Logger.info(message);
	}

	public void info(String message, Throwable t) {
		// Logger appends the throwable's stack trace to the message.
		Logger.info(message, t);
	}

	@Override
	public void notice(String message) {
		Logger.notice(message);
	}

	public void log(String message) {
		// Writes at debug priority, like debug.
		Logger.log(message);
	}

	@Override
	public void warn(String message) {
		Logger.warn(message);
	}

	@Override
	public void warning(String message) {
		Logger.warning(message);
	}

	@Override
	public void error(String message) {
		Logger.error(message);
	}

	public void error(String message, Throwable t) {
		Logger.error(message, t);
	}

	@Override
	public void fatal(String message) {
		Logger.fatal(message);
	}
}
