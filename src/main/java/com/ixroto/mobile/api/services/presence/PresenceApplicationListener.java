package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * 
 * This interface is handling the failure and success events of start watching,
 * stop watching and retrieve presence status.
 *
 */
public interface PresenceApplicationListener {
	/** Called when there is a change in entity's presence status.
	 * @param presence
	 *            the presence object to use for getting entity's contact name
	 *            and state.
	 */
	public abstract void onPresenceStateChanged(PresenceInterface presence);

	/**
	 * Called when retrieving presence has been successful.
	 */
	public abstract void retrieveSucceeded();

	/**
	 * Called when an attempt to watch a list of entities has failed.
	 * 
	 * @param mobileError
	 *            the reason why watching a group of entities has failed.
	 * @param addresses
	 *            the list of addresses observed.
	 */
	public abstract void startWatchFailed(MobileError mobileError,
			List<String> addresses);

	/**
	 * Called when an attempt to watch a list of entities has been successful.
	 * 
	 * @param addresses
	 *            the list of addresses observed.
	 */
	public abstract void startWatchSucceeded(List<String> addresses);

	/**
	 * Called when an attempt to stop watching a list of entities has failed.
	 * 
	 * @param mobileError
	 *            the reason why stop watching a group of entities has failed.
	 * @param addresses
	 *            the list of addresses observed.
	 */
	public abstract void stopWatchFailed(MobileError mobileError,
			List<String> addresses);

	/**
	 * Called when an attempt to stop watching a list of entities has been
	 * successful.
	 * 
	 * @param addresses
	 *            the list of addresses observed.
	 */
	public abstract void stopWatchSucceeded(List<String> addresses);

	/**
	 * Called when an attempt to retrieve presence has failed.
	 * 
	 * @param mobileError
	 *            the reason why retrieving presence has failed.
	 */
	public abstract void retrieveFailed(MobileError mobileError);
}
