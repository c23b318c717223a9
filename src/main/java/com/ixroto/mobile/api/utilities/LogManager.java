package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * Static entry point of SDK logging. A message is passed to Config.log when its level is within
 * Config.logLevel (ERROR < WARNING < INFO < TRACE).
 */
public final class LogManager {

	private LogManager() {
	}

	private static boolean isLoggable(Constants.LogLevel level) {
		return Config.log != null && level != null
				&& (Config.logLevel == null || level.ordinal() <= Config.logLevel.ordinal());
	}

	public static void log(Constants.LogLevel level, String tag, String message) {
		if (isLoggable(level)) {
			Config.log.log(level, tag, message);
		}
	}

	public static void log(Constants.LogLevel level, String tag, String message, Exception e) {
		if (isLoggable(level)) {
			Config.log.log(level, tag, message, e);
		}
	}

	/**
	 * Traces the entry into a method, e.g. "RegistrationService :: registerToServer invoked".
	 */
	public static void logInvocation(String tag, String className, String methodName) {
		log(Constants.LogLevel.TRACE, tag, className + " :: " + methodName + " invoked");
	}
}
