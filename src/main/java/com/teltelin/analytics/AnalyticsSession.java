package com.teltelin.analytics;

import android.content.Context;

import com.teltelin.logging.Logger;

/**
 * Stand-in for the analytics service's session start (see Analytics): the start is written to the log.
 */
public final class AnalyticsSession {

	private AnalyticsSession() {
	}

	public static void start(Context context) {
		Analytics.startTracking();
		Logger.info("AnalyticsSession: session started for " + context.getPackageName());
	}
}
