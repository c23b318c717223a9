package com.teltelin;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * The application id of an SDK group: a user id whose id is the group's SDK address (as ChatGroup).
 */
public final class GroupIdConverter {

	private GroupIdConverter() {
	}

	public static UserId toUserId(KandyRecord groupId) {
		return new UserId(groupId.getUri(), TServiceId.EOFServiceId);
	}
}
