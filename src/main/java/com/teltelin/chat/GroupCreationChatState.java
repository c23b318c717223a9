package com.teltelin.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltelin.ChatGroup;
import com.teltelin.ContactFactory;
import com.teltelin.GroupResponseListener;
import com.teltelin.GroupService;
import com.teltelin.UserId;
import com.teltelin.contacts.Contact;
import com.tortanor.ui.ChatSource;
import com.tortanor.ui.ContactAction;
import com.tortanor.ui.SelectContactActivity;

import java.util.ArrayList;

/**
 * A new group chat: participants are picked (extras group_participants, or the contact picker
 * when new_group_chat_open_contacts_selector is set); the group is made on the first send, and
 * the conversation then goes on in it
 */
public class GroupCreationChatState extends GroupChatState {

	static final String PARTICIPANTS = "group_participants";
	static final String OPEN_SELECTOR = "new_group_chat_open_contacts_selector";

	GroupCreationChatState(ChatStateCallback callback) {
		super(callback);
	}

	@Override
	public void loadFromExtras(Bundle extras) {
		ArrayList<Contact> picked = extras.getParcelableArrayList(PARTICIPANTS);
		if (picked != null) {
			setContacts(picked);
		}
		super.loadFromExtras(extras);
		if (extras.getBoolean(OPEN_SELECTOR)) {
			extras.remove(OPEN_SELECTOR);
			Intent intent = new Intent(callback.getContext(), SelectContactActivity.class);
			intent.putExtra("selectContactType", ContactAction.NEW_MESSAGE.name());
			callback.startChildActivity(intent);
		}
	}

	@Override
	public void saveState(Bundle out) {
		super.saveState(out);
		out.putBoolean("new_group_chat", true);
		out.putParcelableArrayList(PARTICIPANTS, contacts);
	}

	private void setContacts(ArrayList<Contact> picked) {
		contacts.clear();
		for (Contact contact : picked) {
			if (contact.info == null && contact.userId != null) {
				contact.info = ContactFactory.createContact(contact.userId);
			}
			contacts.add(contact);
		}
	}

	@Override
	public String getTitle() {
		if (displayName != null || userId != null) {
			return super.getTitle();
		}
		StringBuilder title = new StringBuilder();
		for (Contact contact : contacts) {
			if (title.length() > 0) {
				title.append(", ");
			}
			title.append(contact.name != null ? contact.name : contact.userId.getId());
		}
		return title.toString();
	}

	@Override
	public boolean isGroup() {
		return userId != null;
	}

	/** The group is made once, on the first send; later messages go to it */
	@Override
	public boolean isGroupChatAvailable() {
		return userId == null && super.isGroupChatAvailable();
	}

	/** The picked contacts come back from the picker */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != com.tortanor.ui.TimeLineActivity.NEW_CHAT_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<Contact> picked = data.getParcelableArrayListExtra("multiple_contact");
			if (picked != null) {
				setContacts(picked);
				callback.onParticipantsChanged();
			}
		}
		return true;
	}

	public void createGroup(GroupResponseListener listener) {
		ArrayList<UserId> members = new ArrayList<UserId>();
		for (Contact contact : contacts) {
			members.add(contact.userId);
		}
		GroupService.getInstance().createGroup(getTitle(), members, listener);
	}

	/** The group exists: the chat goes on with it, as with a group opened by its id (the group its participant), as the app's own chat */
	public void setGroup(ChatGroup group) {
		setParticipant(group.getGroupId(), group.getName());
		callback.setTextingMethod(ChatSource.TELTELIN_CHAT);
		if (titleFragment != null) {
			titleFragment.setTitle(getTitle());
		}
	}
}
