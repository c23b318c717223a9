package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Callback for requests that return a single group. Subclasses must override onRequestSucceded
 * with exactly this name.
 */
public abstract class KandyGroupResponseListener extends KandyBaseResponseListener {
	
	/**
	 * Response return on request success with result from server.
	 * 
	 * @param result
	 *            The representing group
	 */
	public abstract void onRequestSucceded(KandyGroup result);

}
