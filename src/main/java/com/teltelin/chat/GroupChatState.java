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
			displayName = storedName();
		}
	}

	private String storedName() {
		Group group = ((GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table")).getGroup(userId.getId(), false);
		return group == null ? null : group.getName();
	}

	/** Without a name of its own (a new picture clears it), the stored group's */
	@Override
	public String getTitle() {
		String stored = displayName == null && userId != null ? storedName() : null;
		return stored != null ? stored : super.getTitle();
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	/** A group's members are app users: its chat is the app's own */
	@Override
	public boolean isAllBuddysFringers() {
		return userId != null || super.isAllBuddysFringers();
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

	/** null when the group lost its name; the screen then shows it (its caller may be off the UI thread) */
	public void setGroupName(String name) {
		displayName = name;
	}

	/** A group call is placed from the group's screen, not from its chat */
	@Override
	public boolean startCall(com.teltelin.call.CallType type) {
		return false;
	}
}
