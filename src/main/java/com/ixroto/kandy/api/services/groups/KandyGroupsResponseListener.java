package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Callback for getMyGroups. Under the service contract, the list is null rather than empty when
 * the user has no groups.
 */
public abstract class KandyGroupsResponseListener extends KandyBaseResponseListener {
	
	/**
	 * Response return on request success with result from server.
	 * 
	 * @param result
	 *            The list of representing groups
	 */
	public abstract void onRequestSucceded(List<KandyGroup> result);

}
