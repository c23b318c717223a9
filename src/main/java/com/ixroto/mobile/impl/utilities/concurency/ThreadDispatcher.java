package com.ixroto.mobile.impl.utilities.concurency;

/**
 * Hands SDK work to the worker thread (dispatchTask) and results to the application
 * (dispatchCallback for the answer to a request, dispatchNotification for an event). Each kind
 * keeps its order.
 */
public class ThreadDispatcher {

	protected ThreadManager threadManager;

	public ThreadDispatcher() {
		threadManager = ThreadManager.getInstance();
	}

	public void dispatchTask(Runnable runnable) {
		threadManager.dispatchToWorker(runnable);
	}

	public void dispatchCallback(Runnable runnable) {
		threadManager.dispatchToApp(runnable);
	}

	public void dispatchNotification(Runnable runnable) {
		threadManager.dispatchToApp(runnable);
	}
}
