package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class inherit from LocalOfferOperation, it is responsible for handling
 * video stop operation of an call and set all same operations as
 * LocalOfferOperation
 */
public class VideoStopLocalOfferOperation extends LocalOfferOperation {

	public VideoStopLocalOfferOperation(Call call) {
		super(call);
		operationDescription = "Video Stop Local Offer Operation";
		operationID = "videoStop";
		// Held states are excluded because the offer below always sends hold as false.
		allowedCallStates.add(CallState.Type.IN_CALL);
		allowedCallStates.add(CallState.Type.REMOTELY_HELD);
	}

	/**
	 * Failure callback used for sending video stop failed event
	 */
	@Override
	public void callFailOperationCallBack(final MobileError error) {
		call.getThreadDispatcher().dispatchCallback(new Runnable() {

			@Override
			public void run() {
				call.getCallApplicationListener().videoStopFailed(call, error);

			}
		}, call);
	}

	/**
	 * Success callback used for sending Video stop succeed event
	 */
	@Override
	public void callSuccessOperationCallBack() {
		call.mediaStateChanged(call.getMediaState());
		call.getThreadDispatcher().dispatchCallback(new Runnable() {

			@Override
			public void run() {
				call.getCallApplicationListener().videoStopSucceed(call);

			}
		}, call);

	}

	/**
	 * Stop video locally and create local offer
	 */
	@Override
	protected void createOutgoingOffer(WebRTCHandler webRTCHandler) {
		// Local video is disabled before the offer is built. If the offer fails, this code does
		// not re-enable it.
		call.getWebRTCCall().setVideoEnabled(false);
		// Audio is kept as it is and video is off; only the video flag changes in the new offer.
		call.getWebRTCCall().createOutgoingOffer(
				call.getMediaState().localAudio, false, false, webRTCHandler);
	}

	/**
	 * make sure call and call state is valid for video stop operation
	 */
	@Override
	protected boolean isValidOperation() {
		// This is rejected when local video is already off.
		return allowedCallStates.contains(call.getCallState().getType())
				&& call.getMediaState().localVideo;
	}

}
