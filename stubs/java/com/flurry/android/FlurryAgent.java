/*
 * Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent (outside code, not served
 * by a registry; analytics service). Only the calls the app makes: sessions are counted per
 * context and reported to the log, nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.WeakHashMap;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final WeakHashMap<Context, String> sessions = new WeakHashMap<Context, String>();

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions.put(context, apiKey);
		Log.d(TAG, "session started for " + context.getClass().getSimpleName() + " (" + sessions.size() + " open)");
	}

	public static synchronized void onEndSession(Context context) {
		sessions.remove(context);
		Log.d(TAG, "session ended for " + context.getClass().getSimpleName() + " (" + sessions.size() + " open)");
	}
}
