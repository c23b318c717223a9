package com.teltelin;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.teltelin.db.GroupsTable;
import com.teltelin.session.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A group chat as Groups_Table keeps it: id, name, picture, creation date and participants.
 */
public final class Group {
	private final UserId groupId;
	private String name;
	private Uri photoUri;
	private Date creationDate;
	private final ArrayList<UserId> participants = new ArrayList<UserId>();
	private final GroupsTable table;

	public Group(GroupsTable table, UserId groupId, String name, Uri photoUri, Date creationDate) {
		this.table = table;
		this.groupId = groupId;
		this.name = name;
		this.photoUri = photoUri;
		this.creationDate = creationDate;
	}

	public UserId getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	/** Takes a new picture; a uri that is no readable image is refused. */
	public void setPhotoUri(Uri photoUri) throws KandyIllegalArgumentException {
		KandyMessageBuilder.createImage("", photoUri);
		this.photoUri = photoUri;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public List<UserId> getParticipants() {
		return participants;
	}

	/** The table the group is kept in. */
	public Table getTable() {
		return table;
	}
}
