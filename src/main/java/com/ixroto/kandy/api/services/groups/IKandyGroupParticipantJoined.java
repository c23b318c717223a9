package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * Event that being received when participant(s) have been added to a group.
 * Invitees to the group.
 * 
 */
public interface IKandyGroupParticipantJoined extends IKandyGroupMessage {

	/**
	 * Get list of {@link KandyRecord} that represents invitees(participants to
	 * be added). Cannot be null or empty.
	 * 
	 * @return List of participants
	 */
	List<KandyRecord> getInvitees();

	/**
	 * Get {@link KandyRecord} that represents user who added user(s). Cannot be
	 * null.
	 * 
	 * @return Inviter
	 */
	KandyRecord getInviter();
}
