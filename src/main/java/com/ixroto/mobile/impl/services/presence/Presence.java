/*
 * Holds one contact's name and presence state, and forwards retrieve, start-watch and stop-watch
 * requests for that single contact to the PresenceService singleton. Presence_MessageReceiver
 * fills in the name and state when a presenceWatcher notification arrives.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;

import java.util.ArrayList;

/**
 * The class represent the presence status of specific contact
 * 
 */
public class Presence implements PresenceInterface
{
	/** the text representation of this contact */
	private String		contactName;

	/** the current presence status of this contact */
	private Constants.PresenceStates	state;

	@Override
	public String getContactName()
	{
		return contactName;
	}

	public PresenceService getPresenceService()
	{
		return PresenceService.getInstance();
	}

	@Override
	public Constants.PresenceStates getState()
	{
		return state;
	}

	public void retrieve()
	{
		getPresenceService().retrievePresence(getContactName());
	}

	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}

	@Override
	public void setState(Constants.PresenceStates state)
	{
		this.state = state;
	}

	/**
	 * Wraps the one name in a new list because the service's watch calls take lists; stopWatch
	 * does the same for stopping.
	 */
	public void startWatch()
	{
		ArrayList<String> contacts = new ArrayList<String>();
		contacts.add(getContactName());
		getPresenceService().startWatch(contacts);
	}

	public void stopWatch()
	{
		ArrayList<String> contacts = new ArrayList<String>();
		contacts.add(getContactName());
		getPresenceService().stopWatch(contacts);
	}
}
