package com.teltelin.records;

import com.teltelin.ui.ContactsListener;

import java.util.ArrayList;

/**
 * A list of records that tells its listener about each record added or removed
 */
public class RecordList<T> extends ArrayList<T> {

	private final ContactsListener<T> listener;

	public RecordList(ContactsListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public boolean add(T record) {
		super.add(record);
		listener.onContactAdded(record);
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object record) {
		boolean removed = super.remove(record);
		if (removed) {
			listener.onContactRemoved((T) record);
		}
		return removed;
	}
}
