package com.teltelin.logging;

/**
 * Receiver of log lines, one method a priority.
 */
public interface LogSink {
	void verbose(String message);

	void trace(String message);

	void debug(String message);

	void info(String message);

	void notice(String message);

	void warn(String message);

	void warning(String message);

	void error(String message);

	void fatal(String message);
}
