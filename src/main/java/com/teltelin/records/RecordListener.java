package com.teltelin.records;

import java.util.List;

/**
 * Receives the records a RecordHandler collected, in the order they were queued
 */
public interface RecordListener<T> {

	void onRecords(List<T> records);
}
