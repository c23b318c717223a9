package com.teltelin;

/**
 * One membership of a group: the group and a participant (to add or to remove).
 */
public final class Connection {
	private final UserId group;
	private final UserId participant;

	public Connection(UserId group, UserId participant) {
		this.group = group;
		this.participant = participant;
	}

	public UserId getGroup() {
		return group;
	}

	public UserId getParticipant() {
		return participant;
	}
}
