/*
 * Builds URLs for the SPiDR REST API and passes each call action to the shared RequestAdapter
 * helpers, which build and send the JSON requests. This is the adapter RequestAdapterFactory
 * returns when no usable Kandy version is configured. Every URL starts from a base path chosen by
 * login type and ending in the configured user name. Actions on an existing call then add
 * "/callControl/callSessions/" and the call id.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

public class SPiDRRequestAdapter extends RequestAdapter
{
    /**
     * Log tag for this adapter.
     */
    private static String TAG = "SPiDRRequestAdapter";

    private static final String REST_SERVICE_BASE = "/rest/version/1/user/";

    private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

    @Override
    protected String getBaseRequestUrl()
    {
        // Anonymous logins use the "/anonymous/" path instead of "/user/"; everything else in the
        // URL stays the same.
        if (Constants.LoginType.ANONYMOUS == Config.loginType)
        {
            return Config.getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE_ANONYMOUS + Config.userName;
        }

        // For user "u1" this gives prefix + base URL + "/rest/version/1/user/u1", with no trailing
        // slash, so each suffix below starts with "/".
        return Config.getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE + Config.userName;
    }

    @Override
    public void sendAcceptCallRequest(IncomingCall incomingCall, String localSdp, RestResponseHandler restResponseHandler)
    {
        // With call id "abc" this targets ".../user/u1/callControl/callSessions/abc", the same
        // session URL used for audit, end, update and transfer.
        sendAcceptCallRequest(getBaseRequestUrl() + "/callControl/callSessions/" + incomingCall.getCallId(), incomingCall, localSdp, restResponseHandler);
    }

    @Override
    public void sendAnonymCallRequest(AnonymousCall anonymousCall, String localSdp, RestResponseHandler restResponseHandler)
    {
        // Anonymous call requests are posted to "/callMe" under the base path, which is the
        // anonymous path when the login type is ANONYMOUS.
        sendAnonymCallRequest(getBaseRequestUrl() + "/callMe", anonymousCall, localSdp, restResponseHandler);
    }

    @Override
    public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler)
    {
        sendAuditCallRequest(getBaseRequestUrl() + "/callControl/callSessions/" + call.getCallId(), restResponseHandler);
    }

    @Override
    public void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler)
    {
        sendEndCallRequest(getBaseRequestUrl() + "/callControl/callSessions/" + call.getCallId(), restResponseHandler);
    }

    @Override
    public void sendJoinCallRequest(JoinCall joinCall, String localSdp, RestResponseHandler restResponseHandler)
    {
        // A join starts a new session, so it is posted to "/callControl" without a call id, and
        // the two joined calls go in the body.
        sendJoinCallRequest(getBaseRequestUrl() + "/callControl", joinCall, localSdp, restResponseHandler);
    }

    @Override
    public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String localSdp, Map<String, String> customParameters, RestResponseHandler restResponseHandler)
    {
        // An outgoing call has no session id yet, so it targets the collection URL "/callControl".
        sendOutGoingCallRequest(getBaseRequestUrl() + "/callControl", outgoingCall, localSdp, customParameters, restResponseHandler);
    }

    @Override
    public void sendRejectCallRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler)
    {
        // The call id travels in the body as sessionData, so the URL ends at "/calldisposition".
        sendRejectCallRequest(getBaseRequestUrl() + "/" + "calldisposition", incomingCall, restResponseHandler);
    }

    @Override
    public void sendRespondCallUpdateRequest(Call call, String localSdp, RestResponseHandler restResponseHandler)
    {
        // The action string becomes the body's "type" and is the only difference from
        // sendStartCallUpdateRequest.
        sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl() + "/callControl/callSessions/" + call.getCallId(), localSdp, restResponseHandler);
    }

    @Override
    public void sendStartCallUpdateRequest(Call call, String localSdp, RestResponseHandler restResponseHandler)
    {
        sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + "/callControl/callSessions/" + call.getCallId(), localSdp, restResponseHandler);
    }

    @Override
    public void sendTransferRequest(Call call, String destination, RestResponseHandler restResponseHandler)
    {
        // The URL names the call being moved, and the destination goes in the body.
        sendTransferRequest(getBaseRequestUrl() + "/callControl/callSessions/" + call.getCallId(), destination, restResponseHandler);
    }
}
