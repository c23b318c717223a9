package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class inherit from LocalOfferOperation, 
 * and it is responsible for handling video start operation of an call
 * and set all same operations as LocalOfferOperation
 */
public class VideoStartLocalOfferOperation extends LocalOfferOperation
{

	public VideoStartLocalOfferOperation(Call call)
	{
		super(call);
		operationDescription = "Video Start Local Offer Operation";
		operationID = "videoStart";
		// Held states are excluded because the offer below always sends hold as false.
		allowedCallStates.add(CallState.Type.IN_CALL);
		allowedCallStates.add(CallState.Type.REMOTELY_HELD);
	}

	/**
	 * Failure callback used for sending video start failed event
	 */
	@Override
	public void callFailOperationCallBack(final MobileError error)
	{
		call.getThreadDispatcher().dispatchCallback(new Runnable()
		{

			@Override
			public void run()
			{
				call.getCallApplicationListener().videoStartFailed(call, error);

			}
		}, call);
	}

	/**
	 * Success callback used for dispatching video start succeed event
	 */
	@Override
	public void callSuccessOperationCallBack()
	{
		call.mediaStateChanged(call.getMediaState());
		call.getThreadDispatcher().dispatchCallback(new Runnable()
		{

			@Override
			public void run()
			{
				call.getCallApplicationListener().videoStartSucceed(call);

			}
		}, call);
	}

	/**
	 * Create local offer for video start operation
	 */
	@Override
	protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
	{
		// Audio is kept as it is and video is forced on; only the video flag changes in the new
		// offer.
		call.getWebRTCCall().createOutgoingOffer(
				call.getMediaState().localAudio,
				true,
				false,
				webRTCHandler);
	}

	/**
	 * make sure video start operation is allowed for current call and call state
	 */
	@Override
	protected boolean isValidOperation()
	{
		// This is rejected when local video is already on, so it never sends a no-op offer.
		return allowedCallStates.contains(call.getCallState().getType()) && !call.getMediaState().localVideo;
	}

}
