package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import java.util.Date;
import java.util.List;

/**
 * This class represents a conversation where text, file, and other
 * chat data are exchanged in group.
 * 
 */
public class KandyGroup implements IKandyGroup {

	/**
	 * *********************************************************
	 * Private data
	 * *********************************************************
	 */

	private List<KandyGroupParticipant> mGroupParticipants;
	/**
	 * A new group starts with null references, false for the group mute flag and 0 for the
	 * participant limit, which reads back as no limit.
	 */
	private KandyRecord mGroupId;
	private IKandyImageItem mGroupImageData;
	private String mGroupName;
	private Date mGroupCreationDate;
	private boolean isGroupMuted;
	/** Determine maximum participants in group. <= 0 means no limit. */
	private int mGroupMaxParticipants;

	/**
	 * *********************************************************
	 * Public data
	 * *********************************************************
	 */

	/**
	 * Instantiates a new KandyGroup object
	 */
	public KandyGroup() {
		// Do nothing;
	}

	/**
	 * Instantiates a new KandyGroup object
	 * 
	 * @param groupName
	 *            The group name, can not be null
	 */
	public KandyGroup(String groupName) {
		// Chains to the no-arg constructor, so every field except the name keeps its default.
		this();
		mGroupName = groupName;
	}

	/**
	 * Instantiates a new KandyGroup object
	 * 
	 * @param groupName
	 *            The group name, can not be null
	 * @param imageItem
	 *            the image item of group, can be null
	 */
	public KandyGroup(String groupName, IKandyImageItem imageItem) {
		// Reuses the name constructor, so the image is the only field set in addition to the name.
		this(groupName);
		mGroupImageData = imageItem;
	}

	/**
	 * Get {@link Date} of group creation date. May be null. If null the creation
	 * date may be vale of {@link #getGroupId()}
	 * 
	 * @return Group creation date
	 */
	@Override
	public Date getCreationDate() {
		return mGroupCreationDate;
	}

	/**
	 * Get {@link KandyRecord} that represents group id. Cannot be null.
	 * 
	 * @return Group id
	 */
	@Override
	public KandyRecord getGroupId() {
		return mGroupId;
	}

	/**
	 * Get {@link String} representing name of the group. May be null.
	 * 
	 * @return Group name
	 */
	@Override
	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * Get list of {@link KandyGroupParticipant} that represents all group
	 * participants(including self). Cannot be null or empty.
	 * 
	 * @return List of {@link KandyGroupParticipant}
	 */
	@Override
	public List<KandyGroupParticipant> getGroupParticipants() {
		// Returns the stored list itself. Changes made through it change this group, including the
		// mute flags read by isParticipantMuted.
		return mGroupParticipants;
	}

	/**
	 * Get {@link IKandyImageItem} that represents group snapshot. May be null.
	 * 
	 * @return Data of group avatar
	 */
	@Override
	public IKandyImageItem getImage() {
		return mGroupImageData;
	}

	/* (non-Javadoc)
	 * @see com.ixroto.kandy.api.services.groups.IKandyGroup#getMaxParticipantsNumber()
	 */
	@Override
	public int getMaxParticipantsNumber() {
		return mGroupMaxParticipants;
	}

	/**
	 * Get {@link KandyGroupParticipant} that represents self participant data.
	 * Returns null if the current user is not found among the participants.
	 * 
	 * @return Self participant
	 */
	@Override
	public KandyGroupParticipant getSelfParticipant() {
		// Compares the session user's id with each participant record's uri. A null participant
		// list or a null user id gives null.
		KandyGroupParticipant user = null;
		List<KandyGroupParticipant> members = getGroupParticipants();

		if (members != null) {
			String userUri = Kandy.getSession().getKandyUser().getUserId();
			if (userUri != null) {
				// There is no break, so if several entries match, the last one is returned.
				for (KandyGroupParticipant current : members) {
					if (userUri.equals(current.getParticipant().getUri())) {
						user = current;
					}
				}
			}
		}
		return user;
	}

	/**
	 * Check if group is muted. Return true if we want to fetch and receive
	 * messages (including events) from group, and false if we don't want to
	 * receive push notifications from group. Local message archive may or may
	 * not receive group messages. This depends on developer implementation.
	 * 
	 * @return true if group is muted, false if group is unmuted
	 */
	@Override
	public boolean isGroupMuted() {
		return isGroupMuted;
	}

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
	@Override
	public boolean isParticipantMuted(KandyRecord participant) {
		// The participant list must be set before this is called, because a null list throws here.
		// A record missing from the list reads as unmuted.
		for (KandyGroupParticipant user : mGroupParticipants) {
			if (user.getParticipant().equals(participant)) {
				return user.isMuted();
			}
		}
		return false;
	}

	/**
	 * Sets the date of group creation date.
	 * 
	 * @param date
	 *            The date to be set, can be null
	 */
	public void setCreationDate(Date date) {
		mGroupCreationDate = date;
	}

	/**
	 * Sets the group id.
	 * 
	 * @param groupId
	 *            The group id
	 */
	public void setGroupId(KandyRecord groupId) {
		this.mGroupId = groupId;
	}

	/**
	 * Sets the group image.
	 * 
	 * @param groupImage
	 *            The group image, can be null
	 */
	public void setGroupImage(IKandyImageItem groupImage) {
		mGroupImageData = groupImage;
	}

	/**
	 * Mute/unmute this group.
	 * 
	 * @param isMuted
	 *            pass true if group is muted, false otherwise
	 */
	public void setGroupMute(boolean isMuted) {
		isGroupMuted = isMuted;
	}

	/**
	 * Sets the group name.
	 * 
	 * @param groupName
	 *            {@link String} represents new name, can be null
	 */
	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	/**
	 * Sets the participants from this group.
	 * 
	 * @param groupParticipants
	 *            List of {@link KandyGroupParticipant} to be set(added), cannot be null
	 */
	public void setGroupParticipants(List<KandyGroupParticipant> groupParticipants) {
		// Keeps the caller's list without copying it, so later edits by the caller show up in this
		// group.
		mGroupParticipants = groupParticipants;
	}

	/**
	 * Sets maximum number of participants in group. If set value is less than
	 * or equal to zero, than no limits.
	 * 
	 * @param setValue
	 *            Maximum number of users.
	 */
	public void setMaxMembers(int setValue) {
		// Values at or below zero, e.g. 0 or -5, are stored as they are and mean no limit.
		mGroupMaxParticipants = setValue;
	}

	/**
	 * Mute/unmute the participant in this group.
	 * 
	 * @param user
	 *            {@link KandyRecord} that represents user
	 * @param muteState
	 *            pass true if participant is muted, false otherwise
	 */
	public void setParticipantMute(KandyRecord user, boolean muteState) {
		// Only the first matching entry is updated. A record not in the group is silently ignored
		// and nothing changes.
		for (int i = 0; i < mGroupParticipants.size(); i++) {
			if (mGroupParticipants.get(i).getParticipant().equals(user)) {
				mGroupParticipants.get(i).setMute(muteState);
				return;
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "KandyGroup [mGroupParticipants=" + mGroupParticipants + ", mGroupId=" + mGroupId + ", mGroupImageData="
				+ mGroupImageData + ", mGroupName=" + mGroupName + ", mGroupCreationDate=" + mGroupCreationDate
				+ ", isGroupMuted=" + isGroupMuted + ", mGroupMaxParticipants=" + mGroupMaxParticipants + "]";
	}
}
