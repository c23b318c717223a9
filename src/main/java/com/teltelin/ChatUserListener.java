package com.teltelin;

/**
 * An open chat, told of changes to the group it shows: its name, its image, or the list of groups.
 * getChatUserId says which chat (user or group id) it is.
 */
public interface ChatUserListener {
	UserId getChatUserId();

	void onGroupNameChanged(String groupName);

	void onGroupImageChanged();

	void onGroupsListChanged();
}
