package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import java.util.Date;
import java.util.List;

/**
 * Read-side view of a group. getMaxParticipantsNumber treats any value at or below zero, for
 * example 0 or -1, as no limit. getSelfParticipant can return null when the session user is not
 * among the participants. isParticipantMuted takes a participant record, and KandyGroup answers
 * false for a record that is not in the group.
 */
public interface IKandyGroup {

	/**
	 * Get {@link Date} of group creation date. May be null. If null the creation
	 * date may be vale of {@link #getGroupId()}
	 * 
	 * @return Group creation date
	 */
	Date getCreationDate();

	/**
	 * Get {@link KandyRecord} that represents group id. Cannot be null.
	 * 
	 * @return Group id
	 */
	KandyRecord getGroupId();

	/**
	 * Get {@link String} representing name of the group. May be null.
	 * 
	 * @return Group name
	 */
	String getGroupName();

	/**
	 * Get list of {@link KandyGroupParticipant} that represents all group
	 * participants(including self). Cannot be null or empty.
	 * 
	 * @return List of {@link KandyGroupParticipant}
	 */
	List<KandyGroupParticipant> getGroupParticipants();

	/**
	 * Get {@link IKandyImageItem} that represents group snapshot. May be null.
	 * 
	 * @return Data of group avatar
	 */
	IKandyImageItem getImage();

	/**
	 * Gets maximum number of participants in group. If returned value is less
	 * than or equal to zero, than no limits. Value comes from server, if not
	 * set server default will be used.
	 * 
	 * @return Maximum number of users.
	 */
	int getMaxParticipantsNumber();

	/**
	 * Get {@link KandyGroupParticipant} that represents self participant data.
	 * 
	 * @return Self participant
	 */
	KandyGroupParticipant getSelfParticipant();

	/**
	 * Check if group is muted. Return true if we want to fetch and receive
	 * messages (including events) from group, and false if we don't want to
	 * receive push notifications from group. Local message archive may or may
	 * not receive group messages. This depends on developer implementation.
	 * 
	 * @return true if group is muted, false if group is unmuted
	 */
	boolean isGroupMuted();

	/**
	 * Check if participant in group is muted. Return true if we want to fetch
	 * and receive messages (including events) from group, and false if we don't
	 * want to receive push notifications from group. Local message archive may
	 * or may not receive group messages. This depends on developer
	 * implementation.
	 * 
	 * @return true if participant in group is muted, false if participant in
	 *         group is unmuted
	 */
	boolean isParticipantMuted(KandyRecord participant);
}
