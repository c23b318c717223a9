/*
 * Stand-in for an internal of the Flurry analytics SDK (com.flurry.sdk, obfuscated name eo): its
 * logger. a(priority, tag, message, error) writes to the Android log at that priority.
 */
package com.flurry.sdk;

import android.util.Log;

public final class eo {
	private eo() {
	}

	public static void a(int priority, String tag, String message, Throwable error) {
		Log.println(priority, tag, message + '\n' + Log.getStackTraceString(error));
	}
}
