/*
 * Establishing runs in three asynchronous steps. An establish request records its options and
 * starts the anonymous registration. The registration outcome then either builds the outgoing call
 * from those stored options or fails it. Finally the callMe response sets the call id and reports
 * success. Every failure path reports establishCallFailed through the dispatcher and then disposes
 * the call.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An outgoing call of anonymous login (call-me). Establishing it first registers anonymously
 * through CallMeService; once registered, the offer goes out as a callMe request, whose
 * {"callMeResponse":{"statusCode":0,"sessionData":id}} gives the call id.
 */
public class AnonymousCall extends OutgoingCall {
    private static final String TAG = "AnonymousCall";

    /**
     * These options are saved by startEstablishing and read only in registrationSucceeded, on the
     * dispatcher's task thread.
     */
    private boolean enableVideo;
    private boolean audioOnlyMLine;
    private Map<String, String> customParameters;

    public AnonymousCall(String originator, String terminator, CallApplicationListener callApplicationListener) {
        super(originator, terminator, callApplicationListener);
    }

    /**
     * dispose runs right after the callback is handed to the dispatcher, without waiting for the
     * listener to run.
     */
    private void anonymousCallFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallFailed(AnonymousCall.this, error);
            }
        }, this);

        dispose();
    }

    private void startEstablishing(final boolean enableVideo, final boolean audioOnlyMLine, final Map<String, String> customParameters) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Only a call still in INITIAL state may be established; any other state reports
                // error 5 and leaves the stored options unchanged.
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    final MobileError error = new MobileError(5,
                            "establish call is not allowed when the current call state is " + getCallState().getType());
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            callApplicationInterface.establishCallFailed(AnonymousCall.this, error);
                        }
                    }, AnonymousCall.this);
                } else {
                    AnonymousCall.this.enableVideo = enableVideo;
                    AnonymousCall.this.audioOnlyMLine = audioOnlyMLine;
                    AnonymousCall.this.customParameters = customParameters;
                    // The call itself is placed later, from registrationSucceeded.
                    CallMeService.getInstance().startRegistrationProcess();
                }
            }
        });
    }

    @Override
    public void establishAudioCall(Map<String, String> customParameters) {
        // An audio call has video off and a single audio m= line.
        startEstablishing(false, true, customParameters);
    }

    @Override
    public void establishCall(boolean enableVideo, Map<String, String> customParameters) {
        // audioOnlyMLine is false here, unlike in establishAudioCall.
        startEstablishing(enableVideo, false, customParameters);
    }

    /** The anonymous registration succeeded: the call is placed. */
    public void registrationSucceeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                createOutgoingCall(enableVideo, audioOnlyMLine, customParameters);
            }
        });
    }

    public void registrationFailed() {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous registration failed, call " + getCallId() + " is disposed");
        // Error 1 goes to establishCallFailed, and the call is disposed.
        anonymousCallFailed(new MobileError(1, "Anonymous registration failed"));
    }

    @Override
    public void sendCallRequestToServer(String sdp, Map<String, String> customParameters) {
        RequestAdapterFactory.createRequestAdapter().sendAnonymCallRequest(this, sdp, new RestResponseHandler() {
            @Override
            public void onFinish(RestResponse restResponse) {
                try {
                    // A null body becomes empty, so it fails in parsing as a JSONException and is
                    // reported as error 10.
                    String body = restResponse.getResponseBody() == null ? "" : restResponse.getResponseBody();
                    JSONObject response = new JSONObject(body).getJSONObject("callMeResponse");
                    // A MobileException from callControlErrorCheck is reported with its own error.
                    // A nonzero status that passes the check still fails as error 4; status 3, for
                    // example, gives "callMe failed with status 3".
                    callControlErrorCheck(restResponse.getResponseCode(), response.getInt("statusCode"));
                    if (response.getInt("statusCode") != 0) {
                        throw new MobileException(4, "callMe failed with status " + response.getInt("statusCode"));
                    }
                    // The call id is set before success is dispatched, so the listener can read
                    // it.
                    setCallId(response.getString("sessionData"));
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            callApplicationInterface.establishCallSucceeded(AnonymousCall.this);
                        }
                    }, AnonymousCall.this);
                } catch (MobileException e) {
                    anonymousCallFailed(new MobileError(e));
                } catch (JSONException e) {
                    anonymousCallFailed(new MobileError(10, "callMe response can not be parsed: " + e.getMessage()));
                }
            }

            @Override
            public void onException(Exception e) {
                // Transport failures become error 12 with the exception's message.
                anonymousCallFailed(new MobileError(12, "callMe request failed. " + e.getMessage()));
            }
        });
    }
}
