package com.ixroto.mobile.api.services.calllog;

import com.ixroto.mobile.api.utilities.Constants;

/**
 * This interface represents a single entry of a Call history.
 *
 */
public interface CallLogEntryInterface {

	/**
	 * The unique ID for the current record.
	 * 
	 * @return A string that represents the call record's unique identifier.
	 */
	public String getRecordId();

	/**
	 * The type of the Call log entry.
	 * 
	 * @return the type of the History record.
	 */
	public Constants.CallTypes getType();

	/**
	 * The duration of the call in seconds.
	 * 
	 * @return a string representing the duration of the current call log.
	 */
	public String getDuration();

	/**
	 * The call log record date as a time stamp.
	 * 
	 * @return a string representing the start-time of the current call log.
	 */
	public String getStartTime();

	/**
	 * The display name to display for this call log record.
	 * 
	 * @return A string representing the call log name.
	 */
	public String getName();

	/**
	 * The actual call destination address. 
	 *  For incoming and missed calls: caller number. For outgoing: callee number.
	 * 
	 * @return a string representing the number of the current call log.
	 */
	public String getDisplayNumber();

}
