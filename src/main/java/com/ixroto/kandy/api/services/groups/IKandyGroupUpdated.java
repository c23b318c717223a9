package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Event that being received when the group is updated.
 * 
 */
public interface IKandyGroupUpdated extends IKandyGroupMessage {

	/**
	 * Get params that will be updated. Cannot be null.
	 * 
	 * @return Group params
	 */
	KandyGroupParams getGroupParams();

	/**
	 * Get {@link KandyRecord} that represents user who updated group. Cannot be
	 * null.
	 * 
	 * @return Updater user
	 */
	KandyRecord getUpdater();
}
