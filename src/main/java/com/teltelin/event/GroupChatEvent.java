package com.teltelin.event;

import com.teltelin.Contact2;
import com.teltelin.UserId;

/**
 * A chat message of a group chat: its user id is the group, sender_id the member who wrote it.
 */
public final class GroupChatEvent extends ChatEvent {

	private UserId sender;

	public GroupChatEvent() {
	}

	public GroupChatEvent(Contact2 group, String message, UserId sender) {
		super(group, message);
		setSender(sender);
	}

	public void setSender(UserId sender) {
		this.sender = sender;
		contentValues.put("sender_id", sender.toString());
	}

	public UserId getSender() {
		return sender;
	}

	@Override
	public EventType getEventType() {
		return EventType.GROUP_CHAT;
	}
}
