package com.teltelin.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltelin.Buddy;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.db.GroupsTable;

import java.io.File;

/**
 * A contact that is a service (a group chat or another server service) rather than a person.
 * Its avatar is the picture stored for its id under files/avatars.
 */
public final class ServiceContact extends Buddy {

	private static final long serialVersionUID = 1L;

	private transient File avatarFile;
	private transient Bitmap avatar;

	/** A group chat is named by its stored name */
	public ServiceContact(UserId userId) {
		super(userId);
		com.teltelin.Group group = ((GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table")).getGroup(userId.getId(), false);
		setDisplayName(group == null ? null : group.getName());
	}

	/** A group's name as it is stored now, so that a row that keeps this contact (the messages list's) shows a rename */
	@Override
	public String getDisplayName() {
		com.teltelin.Group group = ((GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table")).getGroup(getUserId().getId(), false);
		if (group != null) {
			setDisplayName(group.getName());
		}
		return super.getDisplayName();
	}

	/** A group chat's members write in it; other services are not written to */
	public boolean isService() {
		return !GroupsTable.isGroup(getUserId());
	}

	public void loadAvatar(UserId id) {
		File folder = new File(TeltelinApplication.getInstance().getAppContext().getFilesDir(), "avatars");
		avatarFile = new File(folder, id.getId());
		refresh();
	}

	/** Reads the avatar again, so a newly stored picture shows */
	public void refresh() {
		avatar = avatarFile != null && avatarFile.exists() ? BitmapFactory.decodeFile(avatarFile.getPath()) : null;
	}

	public Bitmap getAvatar() {
		return avatar;
	}
}
