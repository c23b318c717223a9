package com.teltelin.event;

import com.teltelin.call.CallDirection;

/**
 * A call that came in through the teltelin-in service (a phone number mapped to the user).
 */
public abstract class FringinCallEvent extends CallEvent {

	/** Teltelin-in calls come in. */
	@Override
	public CallDirection getDirection() {
		return CallDirection.INCOMING;
	}

	/** The caller's name as the service reported it. */
	public final void setName(String name) {
		setDataName(name);
	}
}
