package com.teltelin.contacts;

/**
 * Told once a contact was deleted
 */
public interface DeleteContactListener {

	void onContactDeleted();
}
