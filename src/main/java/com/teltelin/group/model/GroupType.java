package com.teltelin.group.model;

/**
 * Kind of a group conversation
 */
public enum GroupType {
	GROUP_CHAT(1),
	CONFERENCE_CALL(2);

	private final int value;

	GroupType(int value) {
		this.value = value;
	}

	/** As stored with the event (group_type) */
	public int getValue() {
		return value;
	}
}
