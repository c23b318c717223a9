/*
 * Carries out a call transfer by sending a transfer request for the stored callee instead of
 * creating a local offer. A 200 response whose callControlResponse.statusCode is 0 triggers a hold
 * offer with audio and video off, which moves the call into ON_HOLD or ON_DOUBLE_HOLD. A non-200
 * code, a JSON error or a transport exception goes to callFailOperationCallBack. Both result
 * callbacks set the executor back to IDLE before posting the listener event through the call's
 * thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for handling transfer call operation and set all same operations as LocalOfferOperation.
 */
public class TransferLocalOfferOperation extends LocalOfferOperation
{
	private final String TAG = "TransferLocalOfferOperation";
	/**
	 * Transfer target, fixed at construction and sent as-is with the transfer request.
	 */
	private String callee;

	public TransferLocalOfferOperation(Call call, String callee)
	{
		super(call);
		this.callee = callee;
		operationDescription = "Transfer Local Offer Operation";
		operationID = "Transfer";
		// The transfer is allowed while the call is active or held from either side.
		allowedCallStates.add(CallState.Type.IN_CALL);
		allowedCallStates.add(CallState.Type.REMOTELY_HELD);
		allowedCallStates.add(CallState.Type.ON_HOLD);
		allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
	}

	/**
	 * Failure callback used for dispatching transfer call failed event
	 */
	@Override
	public void callFailOperationCallBack(MobileError error)
	{
		// A null error is replaced by a default error with code 7, so the listener always receives
		// a non-null failure.
		final MobileError failure = error == null ? new MobileError(7, "Transfer session failed") : error;
		// The executor is freed before the event is dispatched, so the listener can start another
		// operation.
		call.getOperationExecutor().setExecuterState(ExecutorStates.IDLE);
		call.getThreadDispatcher().dispatchCallback(new Runnable()
		{

			@Override
			public void run()
			{
				call.getCallApplicationListener().transferCallFailed(call, failure);

			}
		}, call);

		// Roll back the local offer only when no error was given
		if (error == null)
		{
			webRTCRollback(new WebRTCHandler()
			{

				@Override
				public void onSuccess(String offer)
				{
					// After the offer is rolled back, the call is unheld so the local media can
					// resume.
					call.unHoldCall();
				}

				@Override
				public void onFail(MobileError error)
				{
				}
			});
		}
	}

	/**
	 * Success callback used for dispatching transfer call succeed event
	 */
	@Override
	public void callSuccessOperationCallBack()
	{
		call.getOperationExecutor().setExecuterState(ExecutorStates.IDLE);
		call.getThreadDispatcher().dispatchCallback(new Runnable()
		{

			@Override
			public void run()
			{
				call.getCallApplicationListener().transferCallSucceed(call);

			}
		}, call);
	}

	/**
	 * Sends the transfer request instead of creating a local offer; on success the local media is put on hold
	 */
	@Override
	protected void createOutgoingOffer(final WebRTCHandler handler)
	{
		RequestAdapterFactory.createRequestAdapter().sendTransferRequest(call, this.callee, new RestResponseHandler()
		{

			@Override
			public void onFinish(RestResponse response)
			{
				// Any HTTP code other than 200 is reported as a failure with code 3, and the
				// response body is not read.
				if (response.getResponseCode() != 200)
				{
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Could not forward call " + response.getResponseCode());

					MobileError error = new MobileError(new MobileException(3,
							"Cannot transfer call !"));
					callFailOperationCallBack(error);
				}
				else
				{
					try
					{
						JSONObject jsonResObj = new JSONObject(response.getResponseBody());

						JSONObject infoJSON = jsonResObj.getJSONObject("callControlResponse");
						int statusCode = infoJSON.getInt("statusCode");
						if (statusCode == 0)
						{
							LogManager.log(Constants.LogLevel.INFO, TAG,
									"Call transfer response success. Stopping local media.");
							// The current media state is saved so that a later unhold can rebuild
							// its offer from getPreviousMediaState.
							call.setPreviousMediaState(call.getMediaState());
							// The arguments are audio off, video off and hold on, which stops the
							// local media after the transfer is accepted.
							call.getWebRTCCall().createOutgoingOffer(false, false, true, new WebRTCHandler()
							{

								@Override
								public void onSuccess(String offer)
								{
									// REMOTELY_HELD becomes ON_DOUBLE_HOLD and IN_CALL becomes
									// ON_HOLD; a call that is already on hold keeps its state.
									if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
									{
										call.setCallState(CallState.Type.ON_DOUBLE_HOLD);

									}
									else if (call.getCallState().getType() == CallState.Type.IN_CALL)
									{
										call.setCallState(CallState.Type.ON_HOLD);
									}
								}

								@Override
								public void onFail(MobileError error)
								{
								}
							});
						}
					}
					catch (JSONException e)
					{

						LogManager.log(Constants.LogLevel.ERROR, TAG,
								"Error occurred while creating JSON :: " + e.getMessage());

						// A malformed body or a missing field is reported with code 10 and the
						// JSON parser's message.
						MobileError error = new MobileError(10, e.getMessage());
						callFailOperationCallBack(error);
					}

				}

			}

			@Override
			public void onException(Exception e)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while transferring call " + e.getMessage());

				// Transport failures are reported with code 4.
				MobileError error = new MobileError(4, e.getMessage());
				callFailOperationCallBack(error);
			}

		});

	}

	@Override
	protected boolean isValidOperation()
	{
		return allowedCallStates.contains(call.getCallState().getType());
	}
}
