package com.teltelin;

import com.teltelin.session.SessionTableV;

/**
 * The logged-in user and the profile (nickname, mood) stored for it in SelfTable.
 */
public final class SelfUser {
	private final SessionTableV table;
	private final UserId userId;
	private String nickname;
	private String mood;
	private boolean released = false;

	public SelfUser(SessionTableV table, UserId userId) {
		this.table = table;
		this.userId = userId;
		String[] stored = table.load(userId);
		if (stored != null) {
			nickname = stored[0];
			mood = stored[1];
		}
	}

	public UserId getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMood() {
		return mood;
	}

	/** Stores a new nickname and mood; ignored once the session is released. */
	public void setProfile(String nickname, String mood) {
		if (released) {
			return;
		}
		this.nickname = nickname;
		this.mood = mood;
		table.save(userId, nickname, mood);
	}

	public void release() {
		released = true;
	}
}
