package com.teltelin.ui;

import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallState2;

/**
 * What the call screen shows for a call
 */
public enum CallScreenState {
	IDLE,
	DIALING,
	INCOMING,
	IN_PROGRESS,
	ON_HOLD,
	BUSY,
	TERMINATED;

	public static CallScreenState fromCall(ActiveCall call) {
		if (call == null) {
			return IDLE;
		}
		CallDirection2 state = call.getState();
		switch (state) {
		case DIALING:
			return DIALING;
		case INCOMING:
			return INCOMING;
		case IN_PROGRESS:
			return call.getHoldState() == CallState2.HOLD ? ON_HOLD : IN_PROGRESS;
		case TERMINATED:
			return call.isFarSideBusy() ? BUSY : TERMINATED;
		default:
			return IDLE;
		}
	}
}
