package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * Event that being received when participant(s) have been removed from a group.
 * Removable or kickable participants from group by admin.
 * 
 */
public interface IKandyGroupParticipantKicked extends IKandyGroupMessage {

	/**
	 * Get list of {@link KandyRecord} that represents removable(removees)
	 * participants to be removed. Cannot be null or empty.
	 * 
	 * @return List of participants
	 */
	List<KandyRecord> getBooted();

	/**
	 * Get {@link KandyRecord} that represents user who removed user(s). Cannot
	 * be null.
	 * 
	 * @return Booter
	 */
	KandyRecord getBooter();
}
