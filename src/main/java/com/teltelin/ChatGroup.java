package com.teltelin;

import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParticipant;

import java.util.ArrayList;

/**
 * A group chat as the SDK's group service returned it: its id (a teltelin user id whose id is the group's
 * SDK address), name and participants, its admin first.
 */
public final class ChatGroup {
	private final UserId groupId;
	private final String name;
	private final ArrayList<UserId> participants = new ArrayList<UserId>();

	public ChatGroup(KandyGroup group) {
		groupId = GroupIdConverter.toUserId(group.getGroupId());
		name = group.getGroupName();
		if (group.getGroupParticipants() != null) {
			for (KandyGroupParticipant participant : group.getGroupParticipants()) {
				// an admin (the SDK lists them after the members) comes first: the group's screens take the first as its admin
				participants.add(participant.isAdmin() ? 0 : participants.size(), RecordConverter.toUserId(participant.getParticipant()));
			}
		}
	}

	public UserId getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public ArrayList<UserId> getParticipants() {
		return participants;
	}

	@Override
	public String toString() {
		return "ChatGroup(" + groupId + "," + name + "," + participants.size() + ")";
	}
}
