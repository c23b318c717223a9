/*
 * Gives the presence service and its message receiver one shared ThreadDispatcher, created eagerly
 * when the class loads.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class PresenceServiceThreadDispatcher extends ThreadDispatcher
{
	private static PresenceServiceThreadDispatcher instance = new PresenceServiceThreadDispatcher();

	private PresenceServiceThreadDispatcher()
	{
		super();
	}

	public static PresenceServiceThreadDispatcher getInstance()
	{
		return instance;
	}
}
