package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;

/**
 * Event which represents any operation in the group.
 * 
 */
public interface IKandyGroupMessage extends IKandyEvent {

	/**
	 * Get group id when event occurred. Cannot be null.
	 *
	 * @return Id of group
	 */
	KandyRecord getGroupId();
}
