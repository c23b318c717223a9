/*
 * Stand-in for an internal of the Flurry analytics SDK (com.flurry.sdk, obfuscated name dt): the
 * listener list fb keeps. a(x) adds, b(x) removes, b() is the size, a() a copy to iterate.
 */
package com.flurry.sdk;

import java.util.ArrayList;
import java.util.List;

public class dt<T> {
	private final List<T> items = new ArrayList<T>();

	public synchronized void a(T item) {
		if (item != null && !items.contains(item)) {
			items.add(item);
		}
	}

	public synchronized boolean b(T item) {
		return items.remove(item);
	}

	public synchronized int b() {
		return items.size();
	}

	public synchronized List<T> a() {
		return new ArrayList<T>(items);
	}
}
