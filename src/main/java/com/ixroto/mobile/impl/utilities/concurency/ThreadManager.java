package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Owns the SDK's thread, a Looper thread, so that work running on it may create a Handler.
 * SDK work and the callbacks to the application run there one after the other, in the order
 * they were dispatched: a state change dispatched before a task is seen by that task. A task
 * that throws is logged, and the thread goes on with the next one.
 */
public class ThreadManager {

	private static ThreadManager instance;

	private final Handler handler;

	private ThreadManager() {
		HandlerThread thread = new HandlerThread("com.ixroto.mobile.dispatcher");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	private void post(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (RuntimeException e) {
					LogManager.log(Constants.LogLevel.ERROR, "ThreadManager", "Dispatched task failed", e);
				}
			}
		});
	}

	public void dispatchToWorker(Runnable runnable) {
		post(runnable);
	}

	public void dispatchToApp(Runnable runnable) {
		post(runnable);
	}
}
