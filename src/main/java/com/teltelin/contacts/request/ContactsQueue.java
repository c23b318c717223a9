package com.teltelin.contacts.request;

/**
 * The request queue (RequestQueue) under the name the application core uses
 */
public final class ContactsQueue extends RequestQueue {

	private ContactsQueue() {
	}
}
