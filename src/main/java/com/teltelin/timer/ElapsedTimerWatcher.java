package com.teltelin.timer;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Cool-downs by key: a started key is running until tickSeconds * ticks seconds have passed.
 */
public final class ElapsedTimerWatcher<K> {

	private final long durationMs;
	private final HashMap<K, Long> started = new HashMap<K, Long>();

	public ElapsedTimerWatcher(long tickSeconds, long ticks) {
		durationMs = tickSeconds * ticks * 1000L;
	}

	/** Starts (or restarts) the key's cool-down; value names what is waited for. */
	public synchronized void start(K key, Object value) {
		started.put(key, Long.valueOf(SystemClock.elapsedRealtime()));
	}

	public synchronized boolean isRunning(K key) {
		Long since = started.get(key);
		if (since == null) {
			return false;
		}
		if (SystemClock.elapsedRealtime() - since.longValue() >= durationMs) {
			started.remove(key);
			return false;
		}
		return true;
	}

	public synchronized void cancelAll() {
		started.clear();
	}
}
