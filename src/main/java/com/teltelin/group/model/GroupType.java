package com.teltelin.group.model;

/**
 * Kind of a group conversation
 */
public enum GroupType {
	GROUP_CHAT,
	CONFERENCE_CALL
}
