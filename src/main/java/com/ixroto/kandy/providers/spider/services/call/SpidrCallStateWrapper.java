/*
 * Translates the engine's CallState.Type into KandyCallState through one static switch, mostly
 * mapping each state to the one of the same name.
 */
package com.ixroto.kandy.providers.spider.services.call;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.impl.services.call.CallState;

public class SpidrCallStateWrapper {
	
	private static final String TAG = null;

	public final static KandyCallState getState (CallState.Type spidrState) {
		KandyCallState kandyState = null;
		// JOINING and IN_CALL both become TALKING, and ENDED becomes TERMINATED. Any unlisted type
		// is logged and also treated as TERMINATED, so a non-null input never yields null, while a
		// null input makes the switch throw NullPointerException.
		switch (spidrState) {
		case DIALING:
			kandyState = KandyCallState.DIALING;
			break;
		case ENDED:
			kandyState = KandyCallState.TERMINATED;
			break;
		case INITIAL:
			kandyState = KandyCallState.INITIAL;
			break; 
		case ANSWERING:
			kandyState = KandyCallState.ANSWERING;
			break; 
		case RINGING:
			kandyState = KandyCallState.RINGING;
			break; 
		case ON_DOUBLE_HOLD:
			kandyState = KandyCallState.ON_DOUBLE_HOLD;
			break; 
		case ON_HOLD:
			kandyState = KandyCallState.ON_HOLD;
			break; 
		case REMOTELY_HELD:
			kandyState = KandyCallState.REMOTELY_HELD;
			break; 
		case SESSION_PROGRESS:
			kandyState = KandyCallState.SESSION_PROGRESS;
			break; 
		case JOINING:
		case IN_CALL:
			kandyState = KandyCallState.TALKING;
			break; 
			
		default:
			KandyLog.e(TAG, "getState: default: UNKNOWN spidr state: " + spidrState);
			kandyState = KandyCallState.TERMINATED;
			break;
		}
		
		return kandyState;
	}
}
