/*
 * Handles a remote offer by building a fresh local offer instead of a plain answer, then passes
 * that offer to sendRespondCallUpdateToServer. The offer uses the call's current or saved media
 * state and its hold status. If offer creation fails, the WebRTC call is rolled back and the
 * result is only logged.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class SlowStartRemoteOfferOperation extends RemoteOfferOperation
{
	private final String TAG = "SlowStartRemoteOfferOperation";

	/**
	 * Constructor
	 * 
	 * @param call
	 */
	public SlowStartRemoteOfferOperation(Call call)
	{
		super(call);
	}

	/**
	 * An overriding method to send answer in a different way from super class
	 */
	@Override
	protected void prepareAnswer(String remoteSDP)
	{
		// Saving the current media state while in call keeps it for the held-state branch below,
		// which reads getPreviousMediaState.
		if (call.getCallState().getType() == CallState.Type.IN_CALL)
		{
			call.setPreviousMediaState(call.getMediaState());
		}

		LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer ");

		MediaState toUse = null;

		// In any held state the saved media flags are used, so the offer keeps the pre-hold audio
		// and video settings rather than the held ones.
		if ((call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
				|| (call.getCallState().getType() == CallState.Type.ON_HOLD)
				|| (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD))
		{
			toUse = call.getPreviousMediaState();
		}
		else
		{
			toUse = call.getMediaState();
		}

		// Only a local hold marks the offer as hold; REMOTELY_HELD still uses the saved media
		// state but passes isHold as false.
		boolean isHold = false;
		if ((call.getCallState().getType() == CallState.Type.ON_HOLD)
				|| (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD))
		{
			isHold = true;
		}

		// For example, in ON_DOUBLE_HOLD with saved audio on and video off, the offer is created
		// with (true, false, true).
		call.getWebRTCCall().createOutgoingOffer(toUse.localAudio, toUse.localVideo, isHold, new WebRTCHandler()
		{

			@Override
			public void onSuccess(String offer)
			{
				sendRespondCallUpdateToServer(offer);
			}

			@Override
			public void onFail(MobileError error)
			{
				// Nothing is dispatched to the application on this path; the rollback outcome only
				// reaches the log under the operation ID.
				call.getWebRTCCall().rollback(new WebRTCHandler()
				{
					@Override
					public void onSuccess(String offer)
					{
						LogManager.log(Constants.LogLevel.TRACE, operationID, "Rollback is succeeded");
					}

					@Override
					public void onFail(MobileError error)
					{
						LogManager.log(Constants.LogLevel.ERROR, operationID, "Rollback is failed");
					}
				});
			}
		});
	}
}
