package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class inherit from LocalOfferOperation, and it is responsible for executing un-hold operation of an call and set
 * all same operations as LocalOfferOperation.
 * 
 */
public class UnholdLocalOfferOperation extends LocalOfferOperation
{

	public UnholdLocalOfferOperation(Call call)
	{
		super(call);
		operationDescription = "UnHold Local Offer Operation";
		operationID = "unHold";
		// Only local holds can be undone, so IN_CALL and REMOTELY_HELD are rejected.
		allowedCallStates.add(CallState.Type.ON_HOLD);
		allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);

	}

	/**
	 * Failure callback used for sending un-hold call failed event
	 */
	@Override
	public void callFailOperationCallBack(final MobileError error)
	{

		// The call state is not changed on failure, so the call stays held.
		call.getThreadDispatcher().dispatchCallback(new Runnable()
		{

			@Override
			public void run()
			{
				call.getCallApplicationListener().unHoldCallFailed(call, error);

			}
		}, call);

	}

	/**
	 * Success callback used for dispatching un-hold call succeed event
	 */
	@Override
	public void callSuccessOperationCallBack()
	{
		// The media change is reported before the call state moves out of hold.
		call.mediaStateChanged(call.getMediaState());

		// ON_DOUBLE_HOLD drops to REMOTELY_HELD because the remote side still holds; ON_HOLD
		// returns to IN_CALL.
		if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
		{
			call.setCallState(CallState.Type.REMOTELY_HELD);
		}
		else if (call.getCallState().getType() == CallState.Type.ON_HOLD)
		{
			call.setCallState(CallState.Type.IN_CALL);
		}

		call.getThreadDispatcher().dispatchCallback(new Runnable()
		{

			@Override
			public void run()
			{
				call.getCallApplicationListener().unHoldCallSucceed(call);

			}
		}, call);

	}

	@Override
	protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
	{
		// This restores the audio and video flags saved when the hold began, with the hold flag
		// cleared.
		call.getWebRTCCall().createOutgoingOffer(
				call.getPreviousMediaState().localAudio,
				call.getPreviousMediaState().localVideo,
				false,
				webRTCHandler);
	}

	@Override
	protected boolean isValidOperation()
	{
		return allowedCallStates.contains(call.getCallState().getType());
	}

}
