package com.ixroto.mobile.api.utilities;

/**
 * Logger used by the SDK. Set one through Configuration.setLogger; DefaultLogUtility is the default.
 */
public interface LoggingInterface {

	public void log(Constants.LogLevel level, String tag, String message);

	public void log(Constants.LogLevel level, String tag, String message, Exception e);
}
