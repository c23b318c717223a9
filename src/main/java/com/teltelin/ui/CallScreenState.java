package com.teltelin.ui;

import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallDisconnectReason;
import com.teltelin.call.HangupReason;

/**
 * What the call screen shows for a call. A call that ended on a network error, or that the server
 * ended with a reason (offline, rejected, unanswered, remote hang-up, ...), is ERROR: the screen
 * shows the reason; one the far side could not take is BUSY. The user's own hang-up is TERMINATED.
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
			if (call.getHangupReason() == HangupReason.NetworkError || call.getReducedDisconnectReason() != CallDisconnectReason.ctNone) {
				return ERROR;
			}
			return TERMINATED;
		default:
			return INACTIVE;
		}
	}
}
