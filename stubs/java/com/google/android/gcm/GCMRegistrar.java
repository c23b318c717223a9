/*
 * Stand-in for Google Cloud Messaging's client library (com.google.android.gcm, outside code and a
 * push service, not served by a registry). This device has no push service: checkDevice throws
 * UnsupportedOperationException, as the library does on such devices, and the app then runs
 * without push. The registration id kept here stays empty.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		throw new UnsupportedOperationException("Device does not have a push messaging service");
	}

	public static void checkManifest(Context context) {
		checkDevice(context);
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
		checkDevice(context);
	}

	public static void onDestroy(Context context) {
		checkDevice(context);
	}
}
