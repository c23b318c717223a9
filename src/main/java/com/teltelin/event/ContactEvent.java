package com.teltelin.event;

import com.teltelin.UserId;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

/**
 * An outgoing voice call to a contact of a contacts table rather than the device contacts; the event stores
 * that table's contact id (saveContactId).
 */
public abstract class ContactEvent extends CallEvent {

	public abstract void saveContactId(UserId uid);

	@Override
	public void setUserId(UserId uid) {
		super.setUserId(uid);
		saveContactId(uid);
	}

	@Override
	protected CallType getMediaType() {
		return CallType.AUDIO;
	}

	@Override
	public CallDirection getDirection() {
		return CallDirection.OUTGOING;
	}
}
