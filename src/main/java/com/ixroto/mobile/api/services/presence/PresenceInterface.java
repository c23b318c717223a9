package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.Constants;

/**
 * This interface handles the presence status of a contact.
 *
 */
public interface PresenceInterface {

	/** Gets the contact name who changed the status.
	 * @return the id of the contact.
	 */
	public String getContactName();

	/** Gets the contact status .
	 *  @return the presence status of the contact.
	 */
	public Constants.PresenceStates getState();

	/** Sets the current presence status .
	 *  @param state the new status.
	 */
	public void setState(Constants.PresenceStates state);
}
