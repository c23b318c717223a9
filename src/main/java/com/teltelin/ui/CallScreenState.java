package com.teltelin.ui;

import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.HangupReason;

/**
 * What the call screen shows for a call. A call that ended on a network error is ERROR; one the
 * far side could not take is BUSY.
 */
public enum CallScreenState {
	INACTIVE,
	DIALING,
	INCOMING,
	IN_PROGRESS,
	BUSY,
	ERROR,
	TERMINATED;

	public static CallScreenState fromCall(ActiveCall call) {
		if (call == null) {
			return INACTIVE;
		}
		CallDirection2 state = call.getState();
		switch (state) {
		case DIALING:
			return DIALING;
		case INCOMING:
			return INCOMING;
		case IN_PROGRESS:
			return IN_PROGRESS;
		case TERMINATED:
			if (call.isFarSideBusy()) {
				return BUSY;
			}
			return call.getHangupReason() == HangupReason.NetworkError ? ERROR : TERMINATED;
		default:
			return INACTIVE;
		}
	}
}
