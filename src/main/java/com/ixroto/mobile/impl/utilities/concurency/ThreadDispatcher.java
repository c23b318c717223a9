package com.ixroto.mobile.impl.utilities.concurency;

/**
 * Hands SDK work (dispatchTask) and the application's callbacks (dispatchCallback for the answer
 * to a request, dispatchNotification for an event) to the SDK's thread, in order. Listeners are
 * therefore called on that thread, not on the main thread.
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
