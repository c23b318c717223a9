package com.ixroto.kandy.core.services.call.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * This class is the response listener of the {@link KandyBaseResponseListener}
 * for the CallForwardAck api call.
 * 
 */
public abstract class CallForwardAckResponseListener extends
		KandyBaseResponseListener {

	/**
	 * Called when The requested operation was executed successfully.
	 * 
	 * @param use_sdp
	 *            A flag to add sdp to the next call.
	 * @param sdp
	 *            The sdp to add to the next call.
	 */
	public abstract void onRequestSuccess(boolean use_sdp, String sdp);

}
