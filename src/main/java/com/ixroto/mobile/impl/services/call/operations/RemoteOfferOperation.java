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
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;

/**
 * Handles an offer from the server. It applies the offer to WebRTC, updates hold states from
 * remote mute, and returns the local answer in a respond call update.
 */
public class RemoteOfferOperation {

	/** ID of operation for log statements **/
	protected String operationID = "remoteOfferOperation";
	/** Description of operation **/
	private String operationDescription = "Remote Offer";
	protected Call call;

	public RemoteOfferOperation(Call call) {
		this.call = call;
	}

	/**
	 * Execute method. If operation executor state is CREATING_OFFER,
	 * interruptExecutor() function will be called to pause the process and
	 * prepareAnswer() method will be called after interruption is finished.
	 * Otherwise prepareAnswer() method will be called
	 */
	public void execute(final String remoteSDP) {
		// new call update is received from server while creating local offer
		if (call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER) {
			// The executor is asked to stop with a rollback. The remote offer is applied only in
			// onFinish, after the local offer is undone. In every other state it is applied at
			// once.
			call.getOperationExecutor().interruptExecutor(true,
					new ExecutorInterruptionHandler() {

						@Override
						public void onFinish() {
							prepareAnswer(remoteSDP);
						}
					});
		} else {
			prepareAnswer(remoteSDP);

		}
	}

	/**
	 * True in IDLE or CREATING_OFFER. In the latter, execute interrupts the local offer first.
	 */
	public boolean isValidOperation() {
		return call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE
				|| call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER;
	}

	/**
	 * Prepares the answer for remote offer and sends it back to the server.
	 * If the remote offer can not be set, WebRTC is rolled back.
	 * 
	 */
	protected void prepareAnswer(String remoteSDP) {
		// The media state is saved only from IN_CALL, as in HoldLocalOfferOperation.
		if (call.getCallState().getType() == CallState.Type.IN_CALL) {
			call.setPreviousMediaState(call.getMediaState());
		}
		call.getWebRTCCall().incomingOffer(remoteSDP,
				new WebRTCHandler() {

					@Override
					public void onSuccess(String sdp) {
						// Remote mute means the far end holds. IN_CALL becomes REMOTELY_HELD,
						// ON_HOLD becomes ON_DOUBLE_HOLD, and other states stay.
						if (call.getWebRTCCall().getMediaState().remoteMute) {
							if (call.getCallState().getType() == CallState.Type.IN_CALL) {
								call.setCallState(CallState.Type.REMOTELY_HELD);
							} else if (call.getCallState().getType() == CallState.Type.ON_HOLD) {
								call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
							}

						}// Not remotely held state any more
						else {
							// Without remote mute, the remote hold is lifted. ON_DOUBLE_HOLD
							// returns to ON_HOLD and REMOTELY_HELD to IN_CALL.
							if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
								call.setCallState(CallState.Type.ON_HOLD);
							} else if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
								call.setCallState(CallState.Type.IN_CALL);
							}

						}

						call.mediaStateChanged(call.getMediaState());
						// The answer goes out only after call state and media listeners are
						// updated.
						sendRespondCallUpdateToServer(sdp);
					}

					@Override
					public void onFail(MobileError error) {
						// The offer could not be applied, so WebRTC is rolled back. Nothing is
						// sent to the server and the outcome is only logged.
						call.getWebRTCCall().rollback(
								new WebRTCHandler() {
									@Override
									public void onFail(MobileError error) {
										LogManager.log(
												Constants.LogLevel.ERROR,
												operationID,
												"Rollback is failed");
									}

									@Override
									public void onSuccess(String sdp) {
										LogManager.log(
												Constants.LogLevel.TRACE,
												operationID,
												"Rollback is succeeded");
									}
								});
					}
				});
	}

	public void sendRejectRequestToServer() {

	}

	/**
	 * send back respondCallUpdate on an existing call
	 * 
	 * @param localSDP
	 *            sdp string of local SDP that is send back to web service
	 */
	public void sendRespondCallUpdateToServer(final String localSDP) {
		LogManager.log(Constants.LogLevel.TRACE, operationID,
				"SDP will be sent for respondCallUpdate:\n" + localSDP);
		RequestAdapterFactory
				.createRequestAdapter()
				.sendRespondCallUpdateRequest(
						call, localSDP, new RestResponseHandler(){

					@Override
					public void onException(Exception e) {
						LogManager.log(Constants.LogLevel.ERROR, operationID,
								"sendRespondCallUpdateToServer failed because :" + e.getMessage());
					}

					@Override
					public void onFinish(RestResponse response) {
						LogManager.log(Constants.LogLevel.TRACE, operationID,
								"result code for send respond call update is " + response.getResponseCode());
						// The call control status code is parsed from the body, so
						// callControlErrorCheck sees it together with the HTTP code.
						CallControlWrapper wrapper = JsonParser.getFromJSON(response.getResponseBody(),
								CallControlWrapper.class);
						if (wrapper == null || wrapper.getCallControlResponse() == null) {
							LogManager.log(Constants.LogLevel.ERROR, operationID,
									"sendRespondCallUpdateToServer failed, no call control response, result code "
											+ response.getResponseCode());
							return;
						}
						int statusCode = wrapper.getCallControlResponse().getStatusCode();
						try {
							call.callControlErrorCheck(response.getResponseCode(), statusCode);
							LogManager.log(Constants.LogLevel.TRACE, operationID,
									"sendRespondCallUpdateToServer sent successfully.");
						} catch (MobileException e) {
							// A rejected response takes the same logging path as a transport
							// exception.
							onException(e);
						}
					}
				});
	}

}
