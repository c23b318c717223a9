package com.teltelin.chat;

import android.os.Bundle;

import com.teltelin.Buddy;
import com.teltelin.Group;
import com.teltelin.TeltelinApplication;
import com.teltelin.db.GroupsTable;
import com.teltelin.contacts.ServiceContact;

/**
 * A conversation in an existing group: the group id is the participant; its name follows the
 * group's updates
 */
public class GroupChatState extends ChatStateHelper {

	GroupChatState(ChatStateCallback callback) {
		super(callback);
	}

	/** Opened by the group's id alone (the messages list, a notification), it takes the stored group's name */
	@Override
	public void loadFromExtras(Bundle extras) {
		super.loadFromExtras(extras);
		if (displayName == null && userId != null) {
			Group group = ((GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table")).getGroup(userId.getId(),
					false);
			displayName = group == null ? null : group.getName();
		}
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public Buddy getGroupBuddy() {
		if (userId == null) {
			return null;
		}
		ServiceContact group = new ServiceContact(userId);
		group.loadAvatar(userId);
		return group;
	}

	/** null when the group lost its name */
	public void setGroupName(String name) {
		displayName = name;
		if (titleFragment != null) {
			titleFragment.setTitle(getTitle());
		}
		callback.onParticipantsChanged();
	}

	/** A group call is placed from the group's screen, not from its chat */
	@Override
	public boolean startCall(com.teltelin.call.CallType type) {
		return false;
	}
}
