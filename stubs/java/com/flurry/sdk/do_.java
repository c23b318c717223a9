/*
 * Stand-in for an internal of the Flurry analytics SDK (com.flurry.sdk, obfuscated name "do",
 * written do_ because do is a Java keyword): the shared scheduler fb posts its ticks to.
 * a() is the instance, a(task, delay) runs the task after delay ms, b(task) cancels it.
 */
package com.flurry.sdk;

import android.os.Handler;
import android.os.HandlerThread;

public final class do_ {
	private static do_ instance;
	private final Handler handler;

	private do_() {
		HandlerThread thread = new HandlerThread("FlurryScheduler");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized do_ a() {
		if (instance == null) {
			instance = new do_();
		}
		return instance;
	}

	public void a(Runnable task, long delayMillis) {
		handler.postDelayed(task, delayMillis);
	}

	public void b(Runnable task) {
		handler.removeCallbacks(task);
	}
}
