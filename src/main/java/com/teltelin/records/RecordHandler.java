package com.teltelin.records;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Collects records and hands them to the listener in batches: flush delivers at once, queued
 * records are otherwise delivered FLUSH_DELAY_MS after the first of a batch.
 */
public class RecordHandler<T> {

	static final long FLUSH_DELAY_MS = 300;

	private final RecordListener<T> listener;

	private final List<T> pending = new ArrayList<T>();

	private ScheduledExecutorService scheduler;

	private ScheduledFuture<?> scheduled;

	public RecordHandler(RecordListener<T> listener) {
		this.listener = listener;
	}

	public final synchronized void queue(T record) {
		pending.add(record);
		schedule();
	}

	public final synchronized void queueAll(Collection<? extends T> records) {
		pending.addAll(records);
		schedule();
	}

	public final void flush() {
		List<T> batch;
		synchronized (this) {
			if (scheduled != null) {
				scheduled.cancel(false);
				scheduled = null;
			}
			if (pending.isEmpty()) {
				return;
			}
			batch = new ArrayList<T>(pending);
			pending.clear();
		}
		listener.onRecords(batch);
	}

	/**
	 * Drops what is queued; later records start a new scheduler
	 */
	public final synchronized void stop() {
		pending.clear();
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
			scheduled = null;
		}
	}

	private void schedule() {
		if (scheduled != null) {
			return;
		}
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		scheduled = scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				flush();
			}
		}, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
	}
}
