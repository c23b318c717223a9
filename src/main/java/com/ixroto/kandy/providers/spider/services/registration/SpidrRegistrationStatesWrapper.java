/*
 * Maps an SDK registration state to a Kandy connection state: registered to CONNECTED,
 * deregistered to DISCONNECTED, and the two request-sent states to CONNECTING or DISCONNECTING.
 */
package com.ixroto.kandy.providers.spider.services.registration;

import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.mobile.api.utilities.Constants;

public class SpidrRegistrationStatesWrapper {

	private Constants.RegistrationStates mState;
	
	// -------------------------------------------------------------------------
	//								Constructor
	// -------------------------------------------------------------------------

	public SpidrRegistrationStatesWrapper(Constants.RegistrationStates state) {
		// Rejecting null here means the switch in getState never sees a null state.
		if (state == null){
			throw new IllegalArgumentException("the state can't be NULL");
		}
		
		mState = state;
	}
	
	// -------------------------------------------------------------------------
	//								Public
	// -------------------------------------------------------------------------

	public KandyConnectionState getState(){
		KandyConnectionState state;
		switch (mState) {
		case REGISTERED:
			state = KandyConnectionState.CONNECTED;
			break;
		case DEREGISTERED:
			state = KandyConnectionState.DISCONNECTED;
			break;
		case DEREGISTER_REQUEST_SENT:
			state = KandyConnectionState.DISCONNECTING;
			break;
		case REGISTER_REQUEST_SENT:
			state = KandyConnectionState.CONNECTING;
			break;
		// Any SDK state not listed above maps to UNKNOWN.
		default:
			state = KandyConnectionState.UNKNOWN;
			break;
		}
		return state;
	}
	
}
