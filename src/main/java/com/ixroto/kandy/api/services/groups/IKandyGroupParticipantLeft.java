package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * Event that being received when user have left a group.
 * 
 */
public interface IKandyGroupParticipantLeft extends IKandyGroupMessage {

	/**
	 * Get list of {@link KandyRecord} that represents admins. Cannot be null or
	 * empty.
	 * 
	 * @return List of admins
	 */
	List<KandyRecord> getAdmins();

	/**
	 * Get {@link KandyRecord} that represents user who left group. Cannot be
	 * null.
	 * 
	 * @return Leaver
	 */
	KandyRecord getLeaver();
}
