package com.teltelin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for short jobs, run in the order given.
 */
public final class BackgroundExecutor {

	private static final BackgroundExecutor instance = new BackgroundExecutor();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static BackgroundExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable job) {
		executor.execute(job);
	}
}
