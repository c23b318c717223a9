package com.teltelin;

import java.util.ArrayList;

/**
 * A list of listeners of type T; a listener is held once.
 */
public class Observable2<T> {
	protected final ArrayList<T> listeners = new ArrayList<T>();

	public synchronized void addListener(T listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(T listener) {
		listeners.remove(listener);
	}

	/** A copy of the listeners, safe to walk while listeners change. */
	public synchronized ArrayList<T> getObservers() {
		return new ArrayList<T>(listeners);
	}
}
