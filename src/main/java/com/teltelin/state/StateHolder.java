package com.teltelin.state;

import java.util.HashMap;

/**
 * Values screens keep across their re-creation, by key, for the life of the process.
 */
public final class StateHolder {

	private static final StateHolder instance = new StateHolder();

	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public static StateHolder getInstance() {
		return instance;
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	/** The value kept under the key; null when there is none. */
	public synchronized Object get(String key) {
		return values.get(key);
	}
}
