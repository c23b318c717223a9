package com.teltelin.contacts.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the contacts and profile requests one after another off the main thread
 */
public class RequestQueue {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	protected RequestQueue() {
	}

	public static void enqueue(Runnable request) {
		executor.execute(request);
	}
}
