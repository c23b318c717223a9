package com.teltelin.ui;

/**
 * Told when a contact joins or leaves a contacts list
 */
public interface ContactsListener<T> {

	void onContactAdded(T contact);

	void onContactRemoved(T contact);
}
