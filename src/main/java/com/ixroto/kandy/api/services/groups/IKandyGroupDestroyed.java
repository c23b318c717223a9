package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Event that being received when the group is destroyed.
 * 
 */
public interface IKandyGroupDestroyed extends IKandyGroupMessage {

	/**
	 * Get {@link KandyRecord} that represents user who demolished group. Cannot
	 * be null.
	 * 
	 * @return Eraser or demolisher user
	 */
	KandyRecord getEraser();
}
