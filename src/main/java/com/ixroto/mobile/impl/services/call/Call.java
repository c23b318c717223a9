/*
 * Holds one call of the mobile call service: its id, addresses, call state and media state. It
 * turns application requests into work run on the shared call service thread dispatcher. Mute,
 * unmute, camera and audio route changes check the call state and act on the WebRTC call directly.
 * Hold, unhold, transfer and video start or stop are handed to the call's OperationExecutor. State
 * and media changes reach the CallApplicationListener through dispatchNotification, and action
 * results through dispatchCallback. Ending a call disposes it and then sends an end request, whose
 * REST response callControlErrorCheck maps to success or an error.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.services.call.operations.ExecutorInterruptionHandler;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;
import com.ixroto.mobile.impl.services.call.operations.HoldLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.OperationExecutor;
import com.ixroto.mobile.impl.services.call.operations.TransferLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.UnholdLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStartLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStopLocalOfferOperation;
import com.ixroto.mobile.impl.utilities.CallAudioManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.JsonParser;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * webRTCCall is never assigned in this class, so it must be set before media, view, DTMF, SDP,
 * callId or end actions run, since those paths dereference it directly.
 */
public abstract class Call implements CallInterface {
    private static final String TAG = "Call";

    /**
     * Listener that receives the state, media and result callbacks for this call; the dispatched
     * runnables call it without a null check, so it must be set before any action is dispatched.
     */
    protected CallApplicationListener callApplicationInterface;
    /**
     * Stays null until setCallId; while it is null, sendEndCallRequest disposes the call but sends
     * nothing to the server.
     */
    private String callId = null;
    /**
     * Remote session description text; canReceiveVideo searches it for an m=video line and answers
     * false while it is null.
     */
    protected String remoteSDP = null;

    // this timer will call send audit call at given time period.
    private Timer auditTimer = null;

    private String callerName = "";

    /**
     * Filled in by dispose from CallServiceProvider; no other method of this class reads it.
     */
    private CallServiceBase callService;

    /**
     * Mutated only inside the notification runnable of setCallState, so a new state becomes
     * visible when the dispatcher runs that runnable, not when setCallState returns.
     */
    private CallState callState = new CallState();

    /**
     * Stored and returned by setVideoEnabled and isVideoEnabled; no method in this class branches
     * on it.
     */
    protected boolean isVideoEnabled;

    protected boolean isVoiceEnabled;

    /**
     * Only read and written through getPreviousMediaState and setPreviousMediaState in this class.
     */
    protected MediaState previousMediaState = new MediaState();

    /**
     * Last media state reported to the listener; mediaStateChanged compares new snapshots against
     * it, and getMediaState copies its audioRoute into every snapshot.
     */
    private MediaState mediaState = new MediaState();

    private String calleeAddress;

    private String callerAddress;

    protected VideoView localVideoView;

    protected VideoView remoteVideoView;

    /**
     * Shared singleton dispatcher: dispatchTask runs request work, dispatchNotification delivers
     * state and media changes, and dispatchCallback delivers action results to the listener.
     */
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

    /**
     * Runs the hold, unhold, transfer and video offer operations for this call; dispose checks
     * whether it is IDLE before releasing the WebRTC call.
     */
    protected OperationExecutor operationExecutor = new OperationExecutor(this);


    protected WebRTCCall webRTCCall;

    /**
     * Set true by muteSucceeded and false by unMuteSucceeded; isMute reports this flag rather than
     * the WebRTC localAudio value.
     */
    protected boolean muted;

    /**
     * this method is used to end the call.
     * <hr/>
     * Functionality<br/>
     * it will simply dispatch the request for ending call to the thread dispatcher
     */
    @Override
    public void endCall() throws MobileException {
        // The state check and the state change run on the dispatcher rather than on the caller's
        // thread, so endCall returns before the call is actually ended.
        Runnable endCallTask = new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "endCall is called for call " + getCallId());

                // A call still INITIAL or already ENDED cannot be ended; such a request fails with
                // error code 5 and nothing is sent to the server.
                if (getCallState().getType() != CallState.Type.ENDED && getCallState().getType() != CallState.Type.INITIAL) {
                    // Code 9901 marks a local hang-up; it is queued before sendEndCallRequest,
                    // which disposes the call and then contacts the server.
                    setCallState(CallState.Type.ENDED, "Ended by local user", 9901);
                    sendEndCallRequest();
                }
                else {
                    MobileError mobileError = new MobileError(5, "Current state is not suitable for end call");
                    endCallFailed(mobileError);
                }
            }
        };

        threadDispatcher.dispatchTask(endCallTask);
    }

    protected CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public String getCalleeAddress() {
        return calleeAddress;
    }

    @Override
    public String getCallerAddress() {
        return callerAddress;
    }

    public String getCallerName() {
        return callerName;
    }

    @Override
    public MediaState getMediaState() {
        // Builds a fresh MediaState on every call, so callers such as switchAudioRoute can change
        // the returned object without touching the stored state.
        MediaState mediaState = null;
        // Once ENDED the WebRTC call is not consulted: all three media flags are false and
        // captureDevicePosition is -1.
        if (getCallState().getType() == CallState.Type.ENDED) {
            mediaState = new MediaState();
            mediaState.localAudio = false;
            mediaState.localVideo = false;
            mediaState.remoteVideo = false;
            mediaState.captureDevicePosition = -1;
        }
        else {
            mediaState = new MediaState();
            // Otherwise the four media values are copied from the WebRTC call's current state.
            WebRTCMediaState webRTCMediaState = webRTCCall.getMediaState();
            mediaState.localAudio = webRTCMediaState.localAudio;
            mediaState.localVideo = webRTCMediaState.localVideo;
            mediaState.remoteVideo = webRTCMediaState.remoteVideo;
            mediaState.captureDevicePosition = webRTCMediaState.captureDevicePosition;
        }
        // The audio route comes from the stored state, not from WebRTC, so the route chosen by
        // switchAudioRoute appears in every snapshot, ENDED ones included.
        mediaState.audioRoute = this.mediaState.audioRoute;

        return mediaState;
    }

    public OperationExecutor getOperationExecutor() {
        return operationExecutor;
    }

    public MediaState getPreviousMediaState() {
        return previousMediaState;
    }

    public CallServiceThreadDispatcher getThreadDispatcher() {
        return threadDispatcher;
    }

    public WebRTCCall getWebRTCCall() {
        return webRTCCall;
    }

    @Override
    public void holdCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "holdCall is called for call " + getCallId());
                // No call-state check is made here; the hold operation is built on the dispatcher
                // thread and handed straight to the executor.
                HoldLocalOfferOperation operation = new HoldLocalOfferOperation(Call.this);
                operationExecutor.execute(operation);
            }
        });
    }

    /**
     * Returns false in this class; subclasses may override it.
     */
    public boolean paused() {
        return false;
    }

    /**
     * Starts the periodic audit at most once per timer: a second call while auditTimer is set does
     * nothing, and stopAudit must clear it before a new timer can start.
     */
    public void initializeSendingAudit() {
        if (auditTimer == null) {
            // Audit runs only when enabled and the frequency is at least one; the frequency is in
            // seconds, e.g. 30 gives a period of 30000 ms.
            if (Config.isAudit && Config.auditFrequence >= 1) {
                final int periodInMilliSeconds = Config.auditFrequence * 1000;

                auditTimer = new Timer();

                TimerTask auditSenderTimerTask = new TimerTask() {
                    /**
                     * sends audit request every n [config] seconds
                     */
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, not on the dispatcher; the response or
                        // exception is only logged, so audit failures never change the call.
                        RequestAdapterFactory.createRequestAdapter().sendAuditCallRequest(Call.this, new RestResponseHandler() {
                            @Override
                            public void onException(Exception e) {
                                LogManager.log(Constants.LogLevel.ERROR, TAG, "Audit send Exception!: ", e);
                            }

                            @Override
                            public void onFinish(RestResponse response) {
                                LogManager.log(Constants.LogLevel.TRACE, TAG, "Audit sent! Response Code : " + response.getResponseCode());
                            }
                        });
                    }
                };

                LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing send call audit ");

                // The first audit fires one period after scheduling and then once per period, e.g.
                // at 30 s, 60 s and 90 s for a frequency of 30.
                auditTimer.schedule(auditSenderTimerTask, periodInMilliSeconds, periodInMilliSeconds);
            }
            else {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "Call audit can not be initialized. because of audit configuration ");
            }
        }
    }

    @Override
    public boolean isMute() {
        return muted;
    }

    @Override
    public boolean isReceivingVideo() {
        // Read through getMediaState, so it is false once the call is ENDED; isSendingVideo
        // behaves the same way for local video.
        return getMediaState().remoteVideo;
    }

    @Override
    public boolean isSendingVideo() {
        return getMediaState().localVideo;
    }

    @Override
    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    @Override
    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    @Override
    public void join(final CallInterface anotherCall, final VideoView localVideo, final VideoView remoteVideo) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Join is triggered from call " + getCallId());
                // Join applies only if call is on hold or double hold or in a
                // call. If not, notify user and return.
                if (getCallState().getType() != CallState.Type.IN_CALL &&
                        getCallState().getType() != CallState.Type.ON_HOLD &&
                        getCallState().getType() != CallState.Type.ON_DOUBLE_HOLD) {

                    // The rejection uses error code 5 and calls the listener directly from the
                    // dispatched task rather than through dispatchCallback.
                    callApplicationInterface.joinFailed(Call.this, new MobileError(5,
                            "join is not available in call state: " + getCallState().getType()));
                }
                else {
                    // The joined call is built by the call service; the cast expects the provider
                    // to return a CallService.
                    CallService callService = (CallService) CallServiceProvider.createCallService();
                    callService.createJoinCall(Call.this, anotherCall, localVideo, remoteVideo);
                }
            }
        });
    }

    public void mediaStateChanged(MediaState latest) {
        // Notifies only when one of the five tracked fields differs from the stored state, so an
        // identical snapshot, such as switching to the route already in use, produces no
        // mediaStatusChanged.
        if (latest.localAudio != mediaState.localAudio
                || latest.remoteVideo != mediaState.remoteVideo
                || latest.localVideo != mediaState.localVideo
                || latest.captureDevicePosition != mediaState.captureDevicePosition
                || latest.audioRoute != mediaState.audioRoute) {
            setMediaState(latest);
        }
    }

    @Override
    public void mute() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "mute is called for call " + getCallId());
                // The already-muted check comes first, so a muted call in any state reports
                // "already mute" rather than a state error; both use error code 5.
                if (!getMediaState().localAudio) {
                    MobileError error = new MobileError(5, "current state is already mute");
                    muteFailed(error);
                }
                else if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    muteFailed(new MobileError(5,
                            "mute is not suitable operation for current call state :" + getCallState().getType()));
                }
                else {
                    // setAudioEnabled reports success as a boolean; false becomes error code 13
                    // and the muted flag is left unchanged.
                    if (!webRTCCall.setAudioEnabled(false)) {
                        muteFailed(new MobileError(13, "mute failed from webRTC"));
                    }
                    else {
                        muteSucceeded();
                    }
                }
            }
        });
    }

    /**
     * Returns false in this class; subclasses may override it.
     */
    public boolean resumed() {
        return false;
    }

    @Override
    public boolean sendDTMF(char tone) {
        // Returns the WebRTC call's own result for the tone; no call-state check is made.
        return webRTCCall.sendDTMF(tone);
    }

    protected void setCallApplicationInterface(
        CallApplicationListener callApplicationInterface) {
        this.callApplicationInterface = callApplicationInterface;
    }

    public void setCallState(CallState.Type newState) {
        // Code 9900 marks a state change with no reason given.
        setCallState(newState, "Reason not provided", 9900);
    }

    public void setCallState(final CallState.Type newState, final String reason, final int codeInt) {
        // The audit timer starts on the caller's thread before the state itself changes on the
        // dispatcher, and only for IN_CALL.
        if (newState == CallState.Type.IN_CALL) {
            //
            // Initialize audit sending schedule timer
            //
            initializeSendingAudit();
        }

        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                // Setting the current type again is ignored: reason and code keep their earlier
                // values and no callStatusChanged fires.
                if (callState.getType() != newState) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting call state " + newState + " for call " + getCallId());
                    callState.setType(newState);
                    callState.setReason(reason);
                    callState.setStatusCode(codeInt);
                    callApplicationInterface.callStatusChanged(Call.this);
                }
            }
        });
    }

    public void setCallState(final CallState.Type newState, final String reason, final String codeStr) {
        int codeInt;
        // A text status code falls back to 9900 when it is null or is not an optionally signed run
        // of 1 to 10 digits; e.g. "486" gives 486, "abc" gives 9900.
        if (codeStr == null || !codeStr.matches("^-?\\d{1,10}$")) {
            codeInt = 9900;
        }
        else {
            codeInt = Integer.parseInt(codeStr);
        }

        setCallState(newState, reason, codeInt);
    }

    public void setCalleeAddress(String calleeAddress) {
        this.calleeAddress = calleeAddress;
    }

    public void setCallerAddress(String callerAddress) {
        this.callerAddress = callerAddress;
    }

    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    @Override
    public void setLocalVideoView(VideoView localView) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting local view for call " + getCallId());

        // The view is stored and passed straight to the WebRTC call, so webRTCCall must already
        // exist; setRemoteVideoView has the same requirement.
        this.localVideoView = localView;
        this.webRTCCall.setLocalVideoView(this.localVideoView);
    }

    public void setPreviousMediaState(MediaState previousMediaState) {
        this.previousMediaState = previousMediaState;
    }

    @Override
    public void setRemoteVideoView(VideoView remoteView) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting remote view for call " + getCallId());

        this.remoteVideoView = remoteView;
        this.webRTCCall.setRemoteVideoView(this.remoteVideoView);
    }

    @Override
    public void setVideoEnabled(boolean isVideoEnabled) {
        this.isVideoEnabled = isVideoEnabled;
    }

    @Override
    public void setVoiceEnabled(boolean voiceEnabled) {
        this.isVoiceEnabled = voiceEnabled;
    }

    public void stopAudit() {
        // Does nothing when no timer is running; clearing the field lets initializeSendingAudit
        // start a new timer later.
        if (auditTimer != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Stopping send call audit ");
            auditTimer.cancel();
            auditTimer = null;
        }
    }

    @Override
    public void switchAudioRoute(final Constants.AudioOutRoute newRoute) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Switching audio route for call " + getCallId());
                // The speaker is turned on only for AR_SPEAKER; any other route turns it off.
                CallAudioManager.getInstance().activateSpeaker(newRoute == Constants.AudioOutRoute.AR_SPEAKER);
                // The fresh snapshot gets the new route and goes through mediaStateChanged, which
                // notifies only if the route or another field actually differs.
                MediaState latest = getMediaState();
                latest.audioRoute = newRoute;
                mediaStateChanged(latest);
            }
        });
    }

    @Override
    public void switchCameraToPosition(final int position) throws MobileException {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Switching camera for call " + getCallId());
                // Camera switches need IN_CALL or REMOTELY_HELD and local video on; refusals and
                // WebRTC exceptions are only logged, and the application receives no callback.
                if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in call state: " + getCallState().getType());
                }
                else if (!getMediaState().localVideo) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in when local video is off");
                }
                else {
                    try {
                        webRTCCall.setCurrentCaptureDevicePosition(position);
                    } catch (MobileException e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception occurred while setCurrentCaptureDevicePosition", e);
                    }
                }
            }
        });
    }

    @Override
    public void transferCall(final String newAddress) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Transfer is triggered from call " + getCallId());
                // No call-state or address check is made here before the transfer operation goes
                // to the executor.
                TransferLocalOfferOperation transferLocalOfferOperation = new TransferLocalOfferOperation(Call.this, newAddress);
                operationExecutor.execute(transferLocalOfferOperation);
            }
        });
    }

    @Override
    public void unHoldCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "unHoldCall is called for call " + getCallId());
                UnholdLocalOfferOperation operation = new UnholdLocalOfferOperation(Call.this);
                operationExecutor.execute(operation);
            }
        });
    }

    @Override
    public void unMute() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "unMute is called for call " + getCallId());
                // Same order as mute: the already-unmuted check, then the state check, then WebRTC
                // with error code 13 when it reports failure.
                if (getMediaState().localAudio) {
                    MobileError error = new MobileError(5, "current state is already unmute");
                    unMuteFailed(error);
                }
                else if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    unMuteFailed(new MobileError(5,
                            "unMute is not suitable operation for current call state :" + getCallState().getType()));
                }
                else {
                    if (!webRTCCall.setAudioEnabled(true)) {
                        unMuteFailed(new MobileError(13, "unMute failed from webRTC"));
                    }
                    else {
                        unMuteSucceeded();
                    }
                }
            }
        });
    }

    /**
     * starts local video
     * <hr/>
     * Functionality<br/>
     * it will simply delegate the request for starting video into executor
     */

    @Override
    public void videoStart() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "videoStart is called for call " + getCallId());
                VideoStartLocalOfferOperation videoStartLocalOfferOperation = new VideoStartLocalOfferOperation(Call.this);
                operationExecutor.execute(videoStartLocalOfferOperation);
            }
        });

    }

    /**
     * this method is used to stop video of a call
     * <hr/>
     * Functionality<br/>
     * it will simply delegate the request for Stopping video call into executor
     */
    @Override
    public void videoStop() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoStop is called for call " + getCallId());
                VideoStopLocalOfferOperation videoStopLocalOfferOperation = new VideoStopLocalOfferOperation(Call.this);
                operationExecutor.execute(videoStopLocalOfferOperation);
            }
        });
    }

    /**
     *
     * @return value indicates whether this can receive video from other
     *         participant based on SDP exchange negotiation
     */

    @Override
    public boolean canReceiveVideo() {
        // A plain substring test on the SDP text: any m=video media line counts, whatever its port
        // or direction.
        return remoteSDP == null ? false : (remoteSDP.contains("m=video"));
    }

    /**
     *
     * @return value indicates whether this participant can send video to other
     *         participant based on SDP exchange negotiation
     */

    @Override
    public boolean canSendVideo() {
        // The local SDP is read from the WebRTC call on each check; null gives false.
        String localSDP = webRTCCall.getLocalSDP();
        return localSDP == null ? false : (localSDP.contains("m=video"));
    }

    /**
     * Implemented by subclasses to send the request named by requestAdapterMethod with the given
     * URI parameters.
     */
    public abstract void sendCallRequestToServer(
        String requestAdapterMethod, Map<String, String> uriParameters) throws MobileException;

    /**
     * this method disposes the call and sends the end call request to the
     * server
     */
    protected void sendEndCallRequest() {
        // Disposal comes first, so the call is removed and its media released even when the server
        // request later fails or is skipped because callId is null.
        dispose();

        if (callId == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "will not send end call request to server since callId is null");
        }
        else {
            LogManager.log(Constants.LogLevel.INFO, TAG, "sending end call request to server");

            RequestAdapterFactory.createRequestAdapter().sendEndCallRequest(this, new RestResponseHandler() {
                @Override
                public void onException(Exception e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "endCall request failed.Exception description : " + e.getMessage());
                    endCallFailed(new MobileError(4, "endCall request failed : " + e.getMessage()));
                }

                @Override
                public void onFinish(RestResponse response) {
                    // A missing response or body is reported as error code 4, like every failure
                    // path of this request.
                    if (response == null || response.getResponseBody() == null) {
                        endCallFailed(new MobileError(4, "RestResponse for end call is null"));
                    }
                    else {
                        // Checking the http code of result for send end call
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "result code for send end call is " + response.getResponseCode());
                        // Checking status code of result for send end call
                        CallControlWrapper wrapper = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
                        // A body that does not parse, or one without a call control response, also
                        // fails with code 4.
                        if (wrapper == null || wrapper.getCallControlResponse() == null) {
                            endCallFailed(new MobileError(4, "endCall request failed : invalid rest response body"));
                            return;
                        }
                        int statusCode = wrapper.getCallControlResponse().getStatusCode();

                        LogManager.log(Constants.LogLevel.TRACE, TAG, "status code for send end call is " + statusCode);
                        try {
                            // Throws for any HTTP code other than 200 or 201; e.g. 200 leads to
                            // endCallSucceeded, while 404 leads to endCallFailed carrying the
                            // exception's message.
                            callControlErrorCheck(response.getResponseCode(), statusCode);

                            LogManager.log(Constants.LogLevel.TRACE, TAG, "endCall request sent successfully. response : " + response);
                            endCallSucceeded();
                        } catch (MobileException mobileException) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "endCall request failed.Exception description : " + mobileException.getMessage());
                            endCallFailed(new MobileError(4, "endCall request failed : " + mobileException.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * this method will interpret the status codes received as error and throw
     * an exception. The throwing or exception happens due to a specific status
     * code.
     */
    public void callControlErrorCheck(int responseCode,
        int statusCode) throws MobileException {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "callControlErrorCheck {" + responseCode + "}{" + statusCode
            + "}");

        // Returns normally only for HTTP 200 and 201; every other response code throws a
        // MobileException whose code depends on the HTTP code and, for 400 and 404, on statusCode.
        switch (responseCode) {
            case 200:
                LogManager.log(Constants.LogLevel.TRACE, TAG, "callControlErrorCheck done, result is successfull, http : "
                    + responseCode);
                break;

            case 201:
                LogManager.log(Constants.LogLevel.TRACE, TAG, "callControlErrorCheck done, result is successfull, http : "
                    + responseCode);
                break;

            case 400:
                // For 400, status 27 gives error code 2, while 37, 38, 35 and any other status
                // give code 3; every branch throws, so control never falls into case 401.
                switch (statusCode) {
                    case 37:
                        throw new MobileException(3,
                            "callControlErrorCheck failed by invalid parameter value, http : "
                                + responseCode);

                    case 38:
                        throw new MobileException(
                            3,
                            "callControlErrorCheck failed by malformed message in responseBody, http : "
                                + responseCode);

                    case 35:
                        throw new MobileException(
                            3,
                            "callControlErrorCheck failed by service not authorized, http : "
                                + responseCode);

                    case 27:
                        throw new MobileException(
                            2,
                            "callControlErrorCheck failed by authorization exception, http : "
                                + responseCode);

                    default:
                        throw new MobileException(3,
                                "callControlErrorCheck failed, http : "
                                + responseCode);

                }
            // 401 and 403 both give error code 2, 405 gives 5, and 500 and 503 give 4.
            case 401:
                throw new MobileException(2,
                    "callControlErrorCheck failed by credentials exception, http : "
                        + responseCode);

            case 403:
                throw new MobileException(2,
                    "callControlErrorCheck failed by forbidden exception, http : "
                        + responseCode);

            case 404:
                // For 404 both branches give error code 7; status 42 changes only the message.
                switch (statusCode) {
                    case 42:
                        throw new MobileException(
                            7,
                            "callControlErrorCheck failed by sip session exception, http : "
                                + responseCode);

                    default:
                        throw new MobileException(
                                7,
                                "callControlErrorCheck failed by non valid api request exception, http : "
                                        + responseCode);
                }
            case 405:
                throw new MobileException(
                    5,
                    "callControlErrorCheck failed by not supported http method exception, http : " + responseCode);

            case 500:
                throw new MobileException(
                    4,
                    "callControlErrorCheck failed by internal server exception, http : " + responseCode);

            case 503:
                throw new MobileException(
                    4,
                    "callControlErrorCheck failed by service unavailable exception, http : " + responseCode);
            // Any unlisted HTTP code, e.g. 302 or 502, throws with error code 7.
            default:
                throw new MobileException(7,
                        "callControlErrorCheck failed, http : " + responseCode);
        }
    }

    /**
     * Notifies the application that ending the call failed.
     *
     * @param mobileError
     *            the error describing the failure
     */
    private void endCallFailed(final MobileError mobileError) {
        // Results go through dispatchCallback, a separate path from the notifications used for
        // state and media changes.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.endCallFailed(Call.this,
                        mobileError);
            }
        });
    }

    private void endCallSucceeded() {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.endCallSucceeded(Call.this);
            }
        });
    }

    private void muteFailed(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Mute call can not be done. Error : " + error.getErrorMessage());
        // Unlike the end-call callbacks, mute and unmute callbacks pass this call as a second
        // argument to dispatchCallback.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallFailed(Call.this, error);
            }
        }, this);
    }

    private void muteSucceeded() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Mute call succeeded local audio state :" + getMediaState().localAudio);
        // muted is set before the new media snapshot is pushed, so a listener reacting to
        // mediaStatusChanged already sees isMute return true.
        muted = true;
        mediaStateChanged(getMediaState());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallSucceed(Call.this);
            }
        }, this);
    }

    private void setMediaState(final MediaState latest) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Current Media State : " +
            "localAudio(" + latest.localAudio + ") " +
            "localVideo(" + latest.localVideo + ") " +
            "remoteVideo(" + latest.remoteVideo + ")"
        );
        // Stored at once on the calling thread; the dispatched notification reads the field when
        // it runs, so it reports whatever state is stored at that moment, together with the
        // current callId.
        mediaState = latest;
        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().mediaStatusChanged(mediaState, callId);
            }
        });
    }

    private void unMuteFailed(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "unMute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallFailed(Call.this, error);
            }
        }, this);
    }

    private void unMuteSucceeded() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "unMute call succeeded local audio state :" + getMediaState().localAudio);
        // Cleared before the snapshot is pushed, mirroring muteSucceeded.
        muted = false;
        mediaStateChanged(getMediaState());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallSucceed(Call.this);
            }
        }, this);
    }

    /**
     * Removes the call from the list of active calls inside CallService,
     * disposes WebRTCCall, stops the audit timer and sets the call state to ENDED
     */
    public void dispose() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Disposing call " + getCallId());

        // The call service is looked up again here and kept in the callService field; the call is
        // removed from it before media is released.
        callService = CallServiceProvider.createCallService();
        if (callService != null) {
            callService.removeCall(this);
        }

        // If the executor is busy, WebRTCCall is disposed after the running operation is interrupted
        if (operationExecutor.getExecuterState() == ExecutorStates.IDLE) {
            webRTCCall.dispose();
        }
        else {
            // The WebRTC call is released only in onFinish, after the running operation has been
            // interrupted.
            operationExecutor.interruptExecutor(false, new ExecutorInterruptionHandler() {
                @Override
                public void onFinish() {
                    webRTCCall.dispose();
                }
            });
        }

        // If there is no other active call we stop video sources in camera to close camera
        if (callService.calls.size() == 0) {
            WebRTCCallManager.getInstance().stopVideoSources();
        }

        // The audit timer is cancelled before ENDED is queued, so no new audit runs are scheduled
        // for a disposed call.
        stopAudit();

        // Uses the no-reason overload (code 9900); when endCall already queued ENDED with 9901,
        // this runnable finds the type unchanged and leaves the earlier reason and code in place.
        setCallState(CallState.Type.ENDED);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Call is disposed!");
    }

    public CallApplicationListener getCallApplicationListener() {
        return callApplicationInterface;
    }

    public void setCallId(String callId) {
        // The id is passed to the WebRTC call before it is stored here, so webRTCCall must be set
        // first; the stored value decides whether sendEndCallRequest contacts the server.
        webRTCCall.setCallId(callId);
        this.callId = callId;
    }
}
