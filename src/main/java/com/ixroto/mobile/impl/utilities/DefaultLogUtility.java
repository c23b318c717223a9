/*
 * Sends SDK log lines to the Android log, mapping ERROR, WARNING and INFO to the matching Android
 * priorities and every other level to debug. Creating an instance registers it as Config.log.
 */
package com.ixroto.mobile.impl.utilities;

import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
 * Default log utility writing to the Android log
 *
 */
public class DefaultLogUtility implements LoggingInterface{

	/**
	 * Each new instance replaces whatever Config.log held before.
	 */
	public DefaultLogUtility() {
		Config.log = this;
	}

	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message) {

		if (loglevel == Constants.LogLevel.ERROR) {
			Log.e(tag, message);
		} else if (loglevel == Constants.LogLevel.WARNING) {
			Log.w(tag, message);
		} else if (loglevel == Constants.LogLevel.INFO) {
			Log.i(tag, message);
		} else {
			Log.d(tag, message);
		}
	}

	/**
	 * Same level mapping as above, with the exception passed along so its stack trace is logged.
	 */
	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message,Exception e) {

		if (loglevel == Constants.LogLevel.ERROR) {
			Log.e(tag, message,e);
		} else if (loglevel == Constants.LogLevel.WARNING) {
			Log.w(tag, message,e);
		} else if (loglevel == Constants.LogLevel.INFO) {
			Log.i(tag, message,e);
		} else {
			Log.d(tag, message,e);
		}
	}

}
