package com.teltelin.contacts;

/**
 * The dial pad search (ContactsQuery) under the lookup task's name
 */
public final class ContactSearch extends ContactsQuery {

	private ContactSearch() {
	}
}
