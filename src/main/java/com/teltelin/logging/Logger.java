package com.teltelin.logging;

import android.content.SharedPreferences;
import android.util.Log;

import com.teltelin.TeltelinApplication;

/**
 * The application log: one wrapper over android.util.Log. Lines below {@link #level} are dropped; the level
 * follows the "ACTIVATE_LOG_KEY" preference (set by DebugSettings.applyLogSettings).
 */
public final class Logger {

	public static final String TAG = "Teltelin";

	/** The lowest android.util.Log priority written. */
	public static int level = Log.INFO;

	/** The instance forms: Logger.Logger, Logger.instance and Logger.log are one writer. */
	public static final LogWriter Logger = new LogWriter();
	public static final LogWriter instance = Logger;
	public static final LogWriter log = Logger;

	private Logger() {
	}

	/** Reads the log settings once the application context is set. */
	public static void init() {
		reloadSettings();
	}

	/** Reads the log settings again from the application preferences. */
	public static void reloadSettings() {
		TeltelinApplication app = TeltelinApplication.getInstance();
		SharedPreferences preferences = app.getPreferences();
		level = preferences.getBoolean("ACTIVATE_LOG_KEY", false) ? Log.VERBOSE : Log.INFO;
	}

	private static void write(int priority, String message, Throwable t) {
		if (priority < level) {
			return;
		}
		if (t != null) {
			message = message + '\n' + Log.getStackTraceString(t);
		}
		Log.println(priority, TAG, String.valueOf(message));
	}

	public static void verbose(String message) {
		write(Log.VERBOSE, message, null);
	}

	public static void trace(String message) {
		write(Log.VERBOSE, message, null);
	}

	public static void debug(String message) {
		write(Log.DEBUG, message, null);
	}

	public static void log(String message) {
		write(Log.DEBUG, message, null);
	}

	public static void info(String message) {
		write(Log.INFO, message, null);
	}

	public static void info(String message, Throwable t) {
		write(Log.INFO, message, t);
	}

	public static void notice(String message) {
		write(Log.INFO, message, null);
	}

	public static void warn(String message) {
		write(Log.WARN, message, null);
	}

	public static void warning(String message) {
		write(Log.WARN, message, null);
	}

	public static void error(String message) {
		write(Log.ERROR, message, null);
	}

	public static void error(String message, Throwable t) {
		write(Log.ERROR, message, t);
	}

	public static void logException(String message, Throwable t) {
		write(Log.ERROR, message, t);
	}

	public static void fatal(String message) {
		write(Log.ASSERT, message, null);
	}
}
