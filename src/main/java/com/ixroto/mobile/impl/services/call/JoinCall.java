/*
 * Asks the server to join two existing calls, given by the strings firstCall and secondCall, into
 * the call this object represents. The constructor starts everything at once: it creates and
 * initializes a WebRTC call, makes an outgoing offer, and sends that SDP in a join request. The
 * reply decides between joinSucceeded and joinFailed. On success the sessionData from the reply
 * becomes this call's ID; on failure the listener is told and the call is disposed.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinCall extends Call {
    private static final String TAG = "JoinCall";
    private String firstCall;
    private String secondCall;
    /**
     * referUrl and fromAddress are set only through their setters; the constructor never fills
     * them.
     */
    private String referUrl;
    private String fromAddress;

    /**
     * Constructing the object begins the join, so listener callbacks can arrive with no further
     * method call. The views and the listener are assigned before initialize runs because it reads
     * them.
     */
    public JoinCall(String firstCall, String secondCall, VideoView localVideoView, VideoView remoteVideoView, CallApplicationListener callApplicationInterface) {
        this.setFirstCall(firstCall);
        this.setSecondCall(secondCall);
        this.localVideoView = localVideoView;
        this.remoteVideoView = remoteVideoView;
        this.callApplicationInterface = callApplicationInterface;
        this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
        setCallState(CallState.Type.INITIAL);
        initialize(false);
    }

    /**
     * Both flags of webRTCCall.initialize are fixed to false, so enableVideo only reaches
     * createOutgoingOffer, and the constructor passes false there too.
     */
    private void initialize(boolean enableVideo) {
        webRTCCall.initialize(false, false, localVideoView, remoteVideoView);
        webRTCCall.createOutgoingOffer(true, enableVideo, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String localSDP) {
                try {
                    sendCallRequestToServer(localSDP, null);
                } catch (MobileException e) {
                    // A MobileException from the request goes into onFail on this same handler, so
                    // it ends in joinFailed just like a WebRTC failure.
                    this.onFail(new MobileError(e.getErrorCode(), e.getMessage()));
                }
            }

            @Override
            public void onFail(MobileError error) {
                joinFailed(error);
            }
        });
    }

    private void joinFailed(final MobileError error) {
        // The callback is queued first, and then dispose runs right away on the current thread.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.joinFailed(JoinCall.this, error);
            }
        });

        dispose();
    }

    /**
     * Leaves the state unchanged, so the JOINING state set before the request stays in place.
     */
    private void joinSucceeded() {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().joinSucceeded(JoinCall.this);
            }
        });

    }

    public String getFirstCall() {
        return firstCall;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public String getSecondCall() {
        return secondCall;
    }

    @Override
    public void sendCallRequestToServer(String localSDP, Map<String, String> customParameters) throws MobileException {
        // JOINING is set before the request goes out. Every failure path below disposes the call
        // through joinFailed, which ends it.
        setCallState(CallState.Type.JOINING);
        RequestAdapterFactory.createRequestAdapter().sendJoinCallRequest(this, localSDP, new RestResponseHandler() {
            @Override
            public void onFinish(RestResponse restResponse) {
                // A non-200 HTTP code fails with the response's reason phrase, without reading the
                // body.
                if (restResponse.getResponseCode() == 200) {
                    if (restResponse.getResponseBody() != null && restResponse.getResponseBody().trim().length() > 0) {
                        try {
                            JSONObject jsonResponseObject = new JSONObject(restResponse.getResponseBody());
                            JSONObject callControlResponse = jsonResponseObject.getJSONObject("callControlResponse");
                            int eventStatusCode = callControlResponse.getInt("statusCode");

                            // For example,
                            // {"callControlResponse":{"statusCode":0,"sessionData":"abc"}} sets
                            // the call ID to abc and reports success. A statusCode of 0 with no
                            // sessionData makes getString throw JSONException, and the join fails.
                            if (eventStatusCode == 0) {
                                String sessionData = callControlResponse.getString("sessionData");
                                setCallId(sessionData);
                                joinSucceeded();
                            } else {
                                joinFailed(new MobileError(4, "Join call failed"));
                            }
                        } catch (JSONException e) {
                            joinFailed(new MobileError(4, "Join call failed: " + e.getMessage()));
                        }
                    } else {
                        joinFailed(new MobileError(4, "Join call failed because of null rest response body"));
                    }
                } else {
                    joinFailed(new MobileError(4, "Join call failed :: " + restResponse.getReasonPhrase()));
                }
            }

            @Override
            public void onException(Exception e) {
                // Transport exceptions also go through joinFailed, so the call is disposed here as
                // on every other failure path.
                joinFailed(new MobileError(7, "Join call failed : " + e.getLocalizedMessage()));
            }
        });
    }

    public void setFirstCall(String firstCall) {
        this.firstCall = firstCall;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    public void setSecondCall(String secondCall) {
        this.secondCall = secondCall;
    }
}
