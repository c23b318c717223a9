package com.teltelin;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * The application user of an SDK record: its user name in the teltelin service.
 */
public final class RecordConverter {

	private RecordConverter() {
	}

	public static UserId toUserId(KandyRecord participant) {
		return new UserId(participant.getUserName(), TServiceId.EOFServiceId);
	}
}
