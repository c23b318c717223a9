/*
 * Handles a call that arrives from the remote side, starting from the offer SDP it was built with,
 * and lets the local user answer, reject or ignore it. The public actions hand their work to
 * threadDispatcher as tasks, and results go back to the CallApplicationListener as dispatched
 * callbacks. Accepting runs in this order: the state becomes ANSWERING, WebRTC builds a local SDP
 * from the stored remote offer, and an accept request goes to the server. The server's reply then
 * either moves the call to IN_CALL or fails the call and disposes it. Rejecting ends and disposes
 * the call locally before the server is told, so the server's reply only decides which callback is
 * sent.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCall extends Call implements IncomingCallInterface {
    private static final String TAG = "IncomingCall";
    /**
     * Stays null until setCallerName is called, because nothing in this class fills it from the
     * call data.
     */
    private String callerName;

    /**
     * Creates the WebRTC call object but does not initialize it; that waits until acceptCall
     * passes its video check. The call ID given here is the one the accept request later checks
     * for null.
     */
    public IncomingCall(String callId, String remoteSDP, CallApplicationListener callApplicationInterface) {
        this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
        setCallApplicationInterface(callApplicationInterface);
        this.remoteSDP = remoteSDP;
        setCallState(CallState.Type.INITIAL);
        setCallId(callId);
    }

    private void acceptCallSucceeded() {
        // IN_CALL is set before the callback is queued, so the state has already changed when the
        // listener runs.
        setCallState(CallState.Type.IN_CALL);
        threadDispatcher.dispatchCallback(new Runnable() {
            public void run() {
                callApplicationInterface.acceptCallSucceed(IncomingCall.this);
            }
        }, this);
    }

    private void rejectCallFailed(final MobileError error) {
        // Only notifies the listener, because sendRejectCallRequestToServer has already ended and
        // disposed the call.
        threadDispatcher.dispatchCallback(new Runnable() {
            public void run() {
                callApplicationInterface.rejectCallFailed(IncomingCall.this, error);
            }
        });
    }

    private void rejectCallSucceeded() {
        threadDispatcher.dispatchCallback(new Runnable() {
            public void run() {
                callApplicationInterface.rejectCallSuccedded(IncomingCall.this);
            }
        });
    }

    private void sendRejectCallRequestToServer() {
        // The local end and dispose happen before any server reply, so a failed reject still
        // leaves the call ENDED. The handler below only picks which callback to send.
        setCallState(CallState.Type.ENDED, "Rejected by local user", 9902);
        dispose();

        RequestAdapterFactory.createRequestAdapter().sendRejectCallRequest(this, new RestResponseHandler() {
            @Override
            public void onFinish(RestResponse restResponse) {
                // Only HTTP 200 is inspected further, and the body must hold
                // callDispositionResponse.statusCode. A missing key or bad JSON throws
                // JSONException into the catch below. For example, a body of
                // {"callDispositionResponse":{"statusCode":0}} leads to rejectCallSucceeded.
                if (restResponse.getResponseCode() == 200) {
                    try {
                        JSONObject jsonResponseObject = new JSONObject(restResponse.getResponseBody());
                        JSONObject callDispositionResponseObject = jsonResponseObject.getJSONObject("callDispositionResponse");
                        int eventStatusCode = callDispositionResponseObject.getInt("statusCode");
                        // With HTTP 200 and a statusCode other than 0, rejectCallFailed is
                        // dispatched.
                        if (eventStatusCode == 0) {
                            rejectCallSucceeded();
                            LogManager.log(Constants.LogLevel.INFO, TAG, "Call was rejected");
                        } else {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Reject call returned status " + eventStatusCode);
                            rejectCallFailed(new MobileError(new MobileException(3, "Cannot reject call !!")));
                        }
                    } catch (JSONException e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while creating JSON :: " + e.getMessage());
                        rejectCallFailed(new MobileError(10, e.getMessage()));
                    }
                } else {
                    // Any other HTTP code fails the reject without reading the body.
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Bad request while rejecting call " + restResponse.getResponseCode());
                    rejectCallFailed(new MobileError(new MobileException(3, "Cannot reject call !!")));
                }
            }

            @Override
            public void onException(Exception e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while rejecting call " + e.getMessage());
                rejectCallFailed(new MobileError(4, e.getMessage()));
            }
        });
    }

    @Override
    public void acceptCall(final boolean enableVideo) {
        // Asking for video when the call cannot receive video fails at once, with no state change
        // and no task queued. acceptCallFailed still calls dispose on this path.
        if (enableVideo && !canReceiveVideo()) {
            acceptCallFailed(new MobileError(6,
                    "Audio only call cannot be answered with video."));

            return;
        }

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Accepting call " + getCallId());
                // ANSWERING is set on the dispatcher task before the WebRTC work starts, and on
                // success the server reply replaces it with IN_CALL.
                setCallState(CallState.Type.ANSWERING);
                createWebRTCIncomingCall(enableVideo);
            }
        });
    }

    /**
     * Queues the failure callback and then calls dispose right away on the current thread, not
     * inside the callback. Every accept failure path ends here: the video check, a WebRTC failure,
     * a null call ID, bad server replies and transport exceptions.
     */
    protected void acceptCallFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.acceptCallFailed(IncomingCall.this, error);
            }
        }, this);

        dispose();
    }

    protected void createWebRTCIncomingCall(boolean enableVideo){
        // The second argument is true when the call cannot receive video, the same test acceptCall
        // uses. incomingOffer takes the stored remoteSDP and, on success, hands back the local SDP
        // that is sent to the server.
        webRTCCall.initialize(enableVideo, !canReceiveVideo(), localVideoView, remoteVideoView);
        webRTCCall.incomingOffer(remoteSDP, new WebRTCHandler() {
            @Override
            public void onSuccess(String localSDP) {
                try {
                    sendCallRequestToServer(localSDP, null);
                } catch (MobileException e) {
                    acceptCallFailed(new MobileError(e));
                }
            }

            @Override
            public void onFail(MobileError error) {
                acceptCallFailed(error);
            }
        });
    }

    @Override
    public String getCallerName() {
        return callerName;
    }

    @Override
    public void ignoreCall() {
        // Two separate things are queued: a task that ends and disposes the call, and the
        // ignoreSucceed callback. The callback does not depend on the task's outcome, and unlike
        // rejectCall, no server request is sent.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Ignoring call " + getCallId());
                setCallState(CallState.Type.ENDED, "Ignored by local user", 9903);
                dispose();
            }
        });

        threadDispatcher.dispatchCallback(new Runnable() {
            public void run() {
                callApplicationInterface.ignoreSucceed(IncomingCall.this);
            }
        });
    }

    @Override
    public void rejectCall() {
        // The whole reject, including the local end, runs as a dispatcher task, so rejectCall
        // returns before the state changes.
        threadDispatcher.dispatchTask(new Runnable() {
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Rejecting call " + getCallId());
                sendRejectCallRequestToServer();
            }
        });
    }

    @Override
    public void sendCallRequestToServer(String localSDP, Map<String, String> customParameters) throws MobileException {
        // A null call ID fails the accept and returns without sending anything or throwing, even
        // though the method declares MobileException.
        if (getCallId() == null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Call ID is NULL! Answer can't be done.");
            acceptCallFailed(new MobileError(7, "Call ID is NULL! Answer can't be done"));
        } else {
            RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest(this, localSDP, new RestResponseHandler() {
                @Override
                public void onFinish(RestResponse restResponse) {
                    // A blank body fails with code 4 whatever the HTTP code is. A body that parses
                    // but has no callControlResponse fails the same way and never reaches the
                    // status check.
                    if (restResponse.getResponseBody() != null && restResponse.getResponseBody().trim().length() > 0) {
                        CallControlWrapper callControl =
                                JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
                        if (callControl == null || callControl.getCallControlResponse() == null) {
                            acceptCallFailed(new MobileError(4, "Answer call failed because of invalid rest response body"));
                            return;
                        }

                        int eventStatusCode = callControl.getCallControlResponse().getStatusCode();
                        try {
                            // callControlErrorCheck judges the HTTP code and the event statusCode
                            // together and throws MobileException to reject the reply. Its error
                            // code and message are copied into the failure.
                            callControlErrorCheck(restResponse.getResponseCode(), eventStatusCode);
                            acceptCallSucceeded();
                        } catch (MobileException e) {
                            acceptCallFailed(new MobileError(e.getErrorCode(), e.getLocalizedMessage()));
                        }
                    } else {
                        acceptCallFailed(new MobileError(4,
                                "Answer call failed because of null rest response body"));
                    }
                }

                @Override
                public void onException(Exception e) {
                    acceptCallFailed(new MobileError(
                            7, e.getLocalizedMessage()));
                }
            });
        }
    }

    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }
}
