/*
 * Holds a name and two untyped values, fixed at construction; nothing here reads them.
 */
package com.teltelin;

public final class TripleHolder {
	private String name;
	private Object first;
	private Object second;
	
	public TripleHolder( String name,  Object first,  Object second) {
		this.name = name;
		this.first = first;
		this.second = second;
	}
}
