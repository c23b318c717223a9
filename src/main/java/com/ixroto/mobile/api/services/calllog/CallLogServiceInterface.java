package com.ixroto.mobile.api.services.calllog;

import java.util.List;

/**
 * This interface represents the call log. This service is responsible with call
 * logs (retrieve, remove, ...etc).
 */
public interface CallLogServiceInterface {
	/**
	 * This method provides an option for a user to retrieve all call log
	 * records.
	 * 
	 * @return A list of all call log entries.
	 */
	public List<CallLogEntryInterface> retrieveAll();

	/**
	 * This method provides an option for a user to retrieve a list of call
	 * history record of a given range index.
	 * 
	 * @param fromIndex
	 *            an integer representing the start index.
	 * @param toIndex
	 *            an integer representing the end limit index.
	 * @return a list of call log records of the specified range.
	 */
	public List<CallLogEntryInterface> retrieve(int fromIndex, int toIndex);

	/**
	 * This method provides a way for a user to remove a call entry from the
	 * history.
	 * 
	 * @param recordID
	 *            the unique ID of the record to be removed.
	 */
	public void remove(String recordID);

	/**
	 * This method provides a way for a user to delete the whole call log.
	 */
	public void removeAll();
}
