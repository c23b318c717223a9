/*
 * Builds URLs for the Kandy REST gateway and hands each call action to the shared RequestAdapter
 * helpers, which create the JSON bodies and execute the requests. Every URL starts from
 * getBaseRequestUrl and carries the Kandy token as a key query parameter. Actions on an existing
 * call also add the call id as session_id. The factory picks this adapter when Config.kandyVersion
 * is set and is not "none".
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

public class KandyRequestAdapter extends RequestAdapter
{
    private static final String KANDY_REST_SERVICE_BASE = "/users/gateway/";

    private static final String KANDY_QUERY_KEY = "?key=";

    private static final String KANDY_CALLS = "calls";

    private static final String KANDY_CALL = "/call";

    private static final String KANDY_SESSION_ID = "&session_id=";

    private static final String KANDY_CALL_DISPOSITION = "calldisposition";

    /**
     * Returns "?key=" followed by the token, so it must come right after the path and before any
     * "&" parameter.
     */
    private String getKandyQueryKey()
    {
        return KANDY_QUERY_KEY + Config.kandyToken;
    }

    @Override
    protected String getBaseRequestUrl()
    {
        // Joins the URL prefix, server IP and Kandy version with "/users/gateway/". Because the
        // result ends in a slash, the path pieces added afterwards start without one.
        return Config.getUrlPrefix() + Config.restServerIp + "/" + Config.kandyVersion + KANDY_REST_SERVICE_BASE;
    }

    @Override
    public void sendAcceptCallRequest(IncomingCall incomingCall, String localSdp, RestResponseHandler restResponseHandler)
    {
        // With call id "abc" this produces base + "calls/call?key=<token>&session_id=abc". The
        // call id is appended as given, with no encoding.
        sendAcceptCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + incomingCall.getCallId(),
                incomingCall,
                localSdp,
                restResponseHandler);
    }

    /**
     * This override builds no request and never invokes restResponseHandler.
     */
    @Override
    public void sendAnonymCallRequest(AnonymousCall call, String localSdp, RestResponseHandler restResponseHandler)
    {
        //Anonymous calls not supported on Kandy

    }


    @Override
    public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler)
    {
        // Uses the same per-call URL as accept, end, update and transfer; only the body and HTTP
        // method differ.
        sendAuditCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), restResponseHandler);
    }

    @Override
    public void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler)
    {
        sendEndCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), restResponseHandler);
    }

    @Override
    public void sendJoinCallRequest(JoinCall joinCall, String localSdp, RestResponseHandler restResponseHandler)
    {
        // A join creates a new session, so the URL is "calls?key=<token>" with no session_id. The
        // two joined calls travel in the request body.
        sendJoinCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(), joinCall, localSdp, restResponseHandler);
    }

    @Override
    public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String localSdp, Map<String, String> customParameters,
                                        RestResponseHandler restResponseHandler)
    {
        // Like join, a new outgoing call is posted to "calls" with only the token, because it has
        // no call id yet.
        sendOutGoingCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(), outgoingCall, localSdp, customParameters, restResponseHandler);
    }

    @Override
    public void sendRejectCallRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler)
    {
        // Rejection goes to "calldisposition?key=<token>"; the call id is sent in the body as
        // sessionData rather than in the URL.
        sendRejectCallRequest(getBaseRequestUrl() + KANDY_CALL_DISPOSITION + getKandyQueryKey(), incomingCall, restResponseHandler);
    }

    @Override
    public void sendRespondCallUpdateRequest(Call call, String localSdp, RestResponseHandler restResponseHandler)
    {
        // The action string becomes the body's "type", which separates this answer to a peer's
        // update from startCallUpdate below.
        sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), localSdp, restResponseHandler);
    }

    @Override
    public void sendStartCallUpdateRequest(Call call, String localSdp, RestResponseHandler restResponseHandler)
    {
        sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), localSdp, restResponseHandler);
    }

    @Override
    public void sendTransferRequest(Call call, String destination, RestResponseHandler restResponseHandler)
    {
        // The destination is placed in the body as a sip: address, while the URL names the call
        // being transferred.
        sendTransferRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), destination, restResponseHandler);
    }
}
