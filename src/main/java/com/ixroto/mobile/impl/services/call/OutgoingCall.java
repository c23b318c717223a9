/*
 * Places a call from originatorAddress to terminatorAddress. An establish method queues a task
 * that checks the call is still INITIAL, sets DIALING, prepares WebRTC and builds an offer. That
 * SDP is then posted to the server together with any custom parameters. A valid reply sets the
 * call ID from sessionData and reports success. A failure after dialing starts reports
 * establishCallFailed and disposes the call, while the wrong-state check only reports.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;

import java.util.Map;

public class OutgoingCall extends Call implements OutgoingCallInterface {
    private static final String TAG = "OutgoingCall";
    private String originatorAddress;
    private String terminatorAddress;

    /**
     * Only sets up the object; one of the establish methods must be called afterwards to start
     * dialing.
     */
    protected OutgoingCall(String originator, String terminator, CallApplicationListener callApplicationListener) {
        this.originatorAddress = originator;
        this.terminatorAddress = terminator;
        this.callApplicationInterface = callApplicationListener;
        this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
        setCallState(CallState.Type.INITIAL);
    }

    private void establishCallFailed(final MobileError error) {
        // Once dialing has begun, a failure both notifies and disposes. The state check in the
        // establish methods calls notifyEstablishCallFailed directly, which skips dispose.
        notifyEstablishCallFailed(error);

        dispose();
    }

    private void notifyEstablishCallFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallFailed(OutgoingCall.this, error);
            }
        }, this);
    }

    private void establishCallSucceeded() {
        // If the state is already ENDED when the server confirms, sendEndCallRequest is called now
        // that the call ID has been set. The success callback is still dispatched afterwards.
        if (CallState.Type.ENDED == getCallState().getType()) {
            sendEndCallRequest();
        }

        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallSucceeded(OutgoingCall.this);
            }
        }, this);
    }

    protected void createOutgoingCall(final boolean enableVideo, final boolean audioOnlyMLine, final Map<String, String> customParameters) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Establishing call " + getCallId());
        // DIALING is set before the WebRTC work starts, so a later establish call on the same
        // object fails the INITIAL check. audioOnlyMLine goes to initialize.
        setCallState(CallState.Type.DIALING);
        webRTCCall.initialize(enableVideo, audioOnlyMLine, localVideoView, remoteVideoView);
        webRTCCall.createOutgoingOffer(true, enableVideo, false, new WebRTCHandler() {
            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "initialization webRTC call failed. Error : " + error.getErrorMessage());
                establishCallFailed(error);
            }

            @Override
            public void onSuccess(String sdp) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "webRTC call created successfully.");
                sendCallRequestToServer(sdp, customParameters);
            }
        });
    }

    @Override
    public void establishAudioCall() {
        this.establishAudioCall(null);
    }

    @Override
    public void establishAudioCall(final Map<String, String> customParameters) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Any state other than INITIAL fails with code 5. The call already in progress
                // is left as it is.
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    MobileError error = new MobileError(5,
                            "establish call is not allowed when the current call state is " + getCallState().getType());
                    notifyEstablishCallFailed(error);
                } else {
                    // For an audio call, enableVideo is false and audioOnlyMLine is true.
                    createOutgoingCall(false, true, customParameters);
                }
            }
        });
    }

    @Override
    public void establishCall(boolean enableVideo) {
        this.establishCall(enableVideo, null);
    }

    @Override
    public void establishCall(final boolean enableVideo, final Map<String, String> customParameters) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // This is the same INITIAL check as in establishAudioCall: a second establish on
                // one object fails with code 5.
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    MobileError error = new MobileError(5,
                            "establish call is not allowed when the current call state is " + getCallState().getType());
                    notifyEstablishCallFailed(error);
                } else {
                    // For an establish call, audioOnlyMLine is false and enableVideo comes from
                    // the caller.
                    createOutgoingCall(enableVideo, false, customParameters);
                }
            }
        });
    }

    public String getOriginatorAddress() {
        return originatorAddress;
    }

    public String getTerminatorAddress() {
        return terminatorAddress;
    }

    @Override
    public void sendCallRequestToServer(String sdp, Map<String, String> customParameters) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for Call Start:\n" + sdp);
        RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest(this, sdp, customParameters, new RestResponseHandler() {
            @Override
            public void onFinish(RestResponse restResponse) {
                // A blank body fails without the HTTP code being looked at.
                if (restResponse.getResponseBody() != null && restResponse.getResponseBody().trim().length() > 0) {
                    CallControlWrapper callControlWrapper;
                    int eventStatusCode;
                    try {
                        // A RuntimeException from parsing, or from a null wrapper or missing
                        // callControlResponse, is caught below. This turns a malformed body into a
                        // code 4 failure instead of letting the exception escape the handler.
                        callControlWrapper = JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
                        eventStatusCode = callControlWrapper.getCallControlResponse().getStatusCode();
                    } catch (RuntimeException e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall response could not be parsed. Call will be disposed. " + "Exception description : " + e.getMessage());
                        establishCallFailed(new MobileError(4, "establish call failed " + "because of invalid rest response body"));
                        return;
                    }
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "Originator Status Code is " + eventStatusCode);
                    try {
                        // callControlErrorCheck throws MobileException when the HTTP code and the
                        // event statusCode reject the call. The call ID is taken from sessionData
                        // only after the check passes, so a rejected reply never sets an ID.
                        callControlErrorCheck(restResponse.getResponseCode(), eventStatusCode);
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "setting call id :" + callControlWrapper.getCallControlResponse().getSessionData());
                        setCallId(callControlWrapper.getCallControlResponse().getSessionData());

                        LogManager.log(Constants.LogLevel.TRACE, TAG, "establishCall request sent successfully. response : " + restResponse);
                        establishCallSucceeded();
                    } catch (MobileException e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. " + "Exception description : " + e.getMessage());
                        establishCallFailed(new MobileError(e));
                    }
                } else {
                    establishCallFailed(new MobileError(4, "establish call failed " + "because of null rest response body"));
                }
            }

            @Override
            public void onException(Exception e) {
                // Transport exceptions fail with code 12 and dispose the call through
                // establishCallFailed.
                LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed." + " Exception description : " + e.getMessage());
                establishCallFailed(
                        new MobileError(12, "establishCall request failed. " + e.getMessage()));
            }
        });
    }
}
