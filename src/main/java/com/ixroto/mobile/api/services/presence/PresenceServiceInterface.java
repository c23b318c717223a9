package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

/**
 * 
 * This interface represents the presence service. This service is responsible
 * for all the presence operation like change presence status or retrieve the
 * presence status.
 */
public interface PresenceServiceInterface {

	/**
	 * Method used to start watching a list of entities with presence status
	 * changed.
	 * 
	 * @param addresses
	 *            the list of webs IDs.
	 */
	public void startWatch(List<String> addresses);

	/**
	 * Retrieves state information for a given list of entities if available.
	 * <p>
	 * The addresses list entries must be formatted as 'name@serviceType' or
	 * 'userId@serviceType' for example:
	 * <ul>
	 * <li> - +1234567890@+1234567890
	 * <li> - +1234567890@01234567
	 * <li> - 01234567@+1234567890
	 * </ul>
	 * 
	 * @param addresses
	 *            the list of addresses to retrieve.
	 */
	public void retrievePresence(List<String> addresses);

	/**
	 * Retrieves state information for a given entity.
	 * 
	 * @param address
	 *            the address to retrieve.
	 */
	public void retrievePresence(String address);

	/**
	 * Method used to stop watching a list of entities with presence status
	 * changed.
	 * <p>
	 * The addresses list entries must be formatted as 'name@serviceType' or
	 * 'userId@serviceType' for example:
	 * <ul>
	 * <li> - +1234567890@+1234567890
	 * <li> - +1234567890@01234567
	 * <li> - 01234567@+1234567890
	 * </ul>
	 * 
	 * @param addresses
	 *            the list of web IDs.
	 */
	public void stopWatch(List<String> addresses);

	/**
	 * This method assign a presence listener to handle presence event like
	 * phone number presence items changes.
	 * 
	 * @param presenceApplicationListener
	 *            the interface to be notified about presence events.
	 * @throws MobileException
	 *             when the listener can not be set.
	 */
	public void setPresenceApplicationListener(
			PresenceApplicationListener presenceApplicationListener)
			throws MobileException;

	/**
	 * Method used to change presence status.
	 * 
	 * @param status
	 *            the new presence status.
	 * @param note
	 *            to describe the status.
	 * @throws MobileException
	 *             when one or more of the parameter is missing from the
	 *             request.
	 */
	public void changePresenceStatus(Constants.PresenceStates status, String note)
			throws MobileException;
}
