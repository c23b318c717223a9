package com.teltelin.util;

/**
 * A job that carries the value it works on.
 */
public abstract class ValueRunnable<T> implements Runnable {
	protected final T value;

	public ValueRunnable(T value) {
		this.value = value;
	}
}
