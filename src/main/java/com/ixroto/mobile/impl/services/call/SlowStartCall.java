/*
 * Answers an incoming call by building a fresh local WebRTC offer and sending it to the server as
 * the answer SDP, instead of answering the remote SDP directly. Control runs from
 * createWebRTCIncomingCall, which initializes webRTCCall and requests an offer, into
 * sendCallRequestToServer, which sends the accept request through whichever RequestAdapter the
 * factory picks. The REST response is then parsed and checked. Every failure along this chain ends
 * in acceptCallFailed, while success is reported only through acceptSlowStartCallSucceeded on the
 * thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapter;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;

import java.util.Map;

/**
 * This class represents Slow Start Incoming call.
 *
 */
public class SlowStartCall extends IncomingCall
{
    /**
     * Log tag for the messages this class writes through LogManager.
     */
    private final String TAG = "slowStartCAll";

    /**
     * This constructor initializes the call.
     *
     * @param callId               The callId to be associated with this object.
     * @param remoteSDP            The remote sdp associated with this object.
     * @param applicationListener  Handles callbacks of type "CallListener"
     */
    public SlowStartCall(String callId, String remoteSDP, CallApplicationListener applicationListener)
    {
        // Call id, remote SDP and listener are all handed to IncomingCall unchanged.
        super(callId, remoteSDP, applicationListener);
    }

    /**
     * This method will notify success of accept call using callback handlers.
     */
    private void acceptSlowStartCallSucceeded()
    {
        // The callback goes through threadDispatcher rather than being called directly, so the
        // listener runs wherever the dispatcher chooses and not on the REST response thread; this
        // call is passed along with the Runnable.
        threadDispatcher.dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                callApplicationInterface.acceptCallSucceed(SlowStartCall.this);
            }
        }, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createWebRTCIncomingCall(boolean isVideoCall)
    {
        // The WebRTC call must be initialized with the video flag and views before an offer can be
        // created from it.
        webRTCCall.initialize(isVideoCall, false, localVideoView, remoteVideoView);
        // A local offer is produced here rather than an answer; the resulting SDP becomes the body
        // of the accept request.
        webRTCCall.createOutgoingOffer(true, isVideoCall, false, new WebRTCHandler()
        {
            @Override
            public void onFail(MobileError error)
            {
                acceptCallFailed(error);
            }

            @Override
            public void onSuccess(String sdpOffer)
            {
                try
                {
                    // No custom parameters are sent for this answer.
                    sendCallRequestToServer(sdpOffer, null);
                }
                catch (MobileException e)
                {
                    // A failure while building or sending the request is wrapped so the listener
                    // still receives acceptCallFailed.
                    acceptCallFailed(new MobileError(e));
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendCallRequestToServer(String localSdp, Map<String, String> customParameters) throws MobileException {

        // The call id is used to build the accept URL, so without it no request is sent and the
        // accept fails immediately with error code 7.
        if (getCallId() == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Call ID is null!, Answer can't be done");
            acceptCallFailed(new MobileError(7, "Call ID is null, Answer can't be done"));
            return;
        }

        // The factory returns a KandyRequestAdapter when Config.kandyVersion is set to anything
        // other than "none", and an SPiDRRequestAdapter otherwise.
        RequestAdapter adapter = RequestAdapterFactory.createRequestAdapter();
        adapter.sendAcceptCallRequest(this, localSdp, new RestResponseHandler()
        {
            @Override
            public void onException(Exception exception)
            {
                // Transport or request-building errors are reported with code 7 and the
                // exception's message.
                acceptCallFailed(new MobileError(7, exception.getLocalizedMessage()));
            }

            @Override
            public void onFinish(RestResponse restResponse)
            {
                // A body that is null or only whitespace, for example "  " which trims to length
                // 0, goes to the else branch and fails with code 4.
                if (restResponse.getResponseBody() != null && restResponse.getResponseBody().trim().length() > 0)
                {
                    CallControlWrapper callControlWrapper = JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
                    // The body must parse and contain a callControlResponse; otherwise code 4 is
                    // reported.
                    if (callControlWrapper == null || callControlWrapper.getCallControlResponse() == null)
                    {
                        acceptCallFailed(new MobileError(4, "Answer call failed because of invalid rest response body"));
                        return;
                    }
                    int responseCode = callControlWrapper.getCallControlResponse().getStatusCode();

                    try
                    {
                        // The check receives both the HTTP response code and the status code from
                        // the body, and it signals a failure by throwing MobileException.
                        callControlErrorCheck(restResponse.getResponseCode(), responseCode);
                        // Reached only when the check did not throw.
                        acceptSlowStartCallSucceeded();
                    }
                    catch (MobileException e)
                    {
                        // The exception's own error code is kept, so the listener sees why the
                        // server refused.
                        acceptCallFailed(new MobileError(e.getErrorCode(), e.getLocalizedMessage()));
                    }
                }
                else
                {
                    acceptCallFailed(new MobileError(4, "Answer call failed because of null rest response body"));
                }
            }
        });
    }

}
