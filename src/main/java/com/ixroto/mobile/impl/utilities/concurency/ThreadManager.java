package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Owns the SDK's worker thread, a Looper thread, so that tasks running on it may create a
 * Handler. Work for the SDK runs there in order; callbacks for the application run on the main
 * thread.
 */
public class ThreadManager {

	private static ThreadManager instance;

	private final Handler workerHandler;
	private final Handler appHandler;

	private ThreadManager() {
		HandlerThread worker = new HandlerThread("com.ixroto.mobile.worker");
		worker.start();
		workerHandler = new Handler(worker.getLooper());
		appHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public void dispatchToWorker(Runnable runnable) {
		workerHandler.post(runnable);
	}

	public void dispatchToApp(Runnable runnable) {
		appHandler.post(runnable);
	}

	public Looper getWorkerLooper() {
		return workerHandler.getLooper();
	}
}
