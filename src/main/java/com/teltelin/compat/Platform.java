package com.teltelin.compat;

import android.os.Build;

/**
 * What the platform offers.
 */
public final class Platform {

	/** AsyncTask's parallel executor (THREAD_POOL_EXECUTOR) exists from API 11. */
	public static final boolean SUPPORTS_EXECUTOR = Build.VERSION.SDK_INT >= 11;

	private Platform() {
	}
}
