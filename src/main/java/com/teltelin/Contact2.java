package com.teltelin;

import android.graphics.Bitmap;

/**
 * A buddy of the teltelin service: the profile the server keeps for a user.
 */
public interface Contact2 {
	UserId getUserId();

	/** The user's name in the service: the id of its user id. */
	default String getUserName() {
		return getUserId().getId();
	}

	String getDisplayName();

	/** The user's own profile; null while this buddy only stands in for it (a placeholder). */
	default Contact2 getPerson() {
		return isPlaceholder() ? null : this;
	}

	@Deprecated
	String getNickname();

	String getMood();

	String getCountry();

	OnlineStatus getStatus();

	Bitmap getSmallImage();

	Bitmap getLargeImage();

	int getVersion();

	int getRevision();

	void setRevision(int rev);

	boolean isPlaceholder();

	void copyFrom(Contact2 other);

	void addListener(BuddyCallback l);

	/** The main phone number; null when there is none. */
	ContactField getPhone();

	/** The address of the user's picture on the server; null when the server keeps none. */
	String getAvatarUrl();

	/** A caller-id lookup found the name of this caller: it becomes the name shown. */
	void setCallerIdInfo(com.tortanor.ui.CallerIdInfo info);
}
