package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Ixroto SPiDR/Kandy REST API have many small differences.
 * Adapters get opportunity to change different parts of REST requests inside this class.
 *
 * Each call event requires two requests to build.
 * Developer should override required adapter method to change requests.
 *
 */
public abstract class RequestAdapter
{
    /**
     * Gets the base URL of the service.
     *
     * @return The base URL.
     */
    protected abstract String getBaseRequestUrl();

    /**
     * Sends a REST request to the Kandy platform when accepting an incoming call.
     *
     * @param incomingCall The incoming call to accept.
     * @param localSdp The local sdp offer.
     * @param restResponseHandler the handler of the REST response.
     */
    public abstract void sendAcceptCallRequest(IncomingCall incomingCall, String localSdp, RestResponseHandler restResponseHandler);

    /**
     * Accept is a PUT to the existing session. Body:
     * {"callControlRequest":{"sdp":localSdp,"type":"callAnswer"}}. With org.json, putting a null
     * value removes the key, so a null localSdp omits "sdp".
     */
    protected void sendAcceptCallRequest(String url,
                                         IncomingCall incomingCall,
                                         String localSdp,
                                         RestResponseHandler restResponseHandler)
    {
        // Any failure while building or submitting the request is reported through
        // restResponseHandler.onException instead of propagating to the caller. Each helper below
        // follows the same pattern.
        try
        {
            JSONObject wholeRequest = new JSONObject();
            JSONObject callControlRequest = new JSONObject();
            callControlRequest.put("sdp", localSdp);
            callControlRequest.put("type", "callAnswer");
            wholeRequest.put("callControlRequest", callControlRequest);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(wholeRequest, url);
            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }
    }

    /**
     * Sends a REST request to the Kandy platform to make an anonymous call.
     *
     * @param anonymousCall The call object.
     * @param localSdp The local sdp offer.
     * @param restResponseHandler The handler of the REST response.
     */
    public abstract void sendAnonymCallRequest(AnonymousCall anonymousCall, String localSdp, RestResponseHandler restResponseHandler);

    /**
     * An anonymous call is a POST whose body is wrapped under "callMeRequest", not
     * "callControlRequest".
     */
    protected void sendAnonymCallRequest(String url,
                                         AnonymousCall anonymousCall,
                                         String localSdp,
                                         RestResponseHandler restResponseHandler)
    {
        JSONObject wholeRequest = new JSONObject();
        JSONObject callControlRequest = new JSONObject();
        // This line runs before the try, so an exception here reaches the caller instead of the
        // handler.
        String terminatorAddress = "sip:" + anonymousCall.getTerminatorAddress();
        try
        {
            callControlRequest.put("type", "callStart");
            callControlRequest.put("from", anonymousCall.getCallerName() + "<sip:anonymous@invalid.net>");
            callControlRequest.put("to", terminatorAddress);
            callControlRequest.put("sdp", localSdp);
            // If notificationChannelID is null, org.json leaves "notifyChannelId" out of the body.
            callControlRequest.put("notifyChannelId", Config.notificationChannelID);
            wholeRequest.put("callMeRequest", callControlRequest);

            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(wholeRequest, url);

            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }

    }

    /**
     * Sends a REST request to the Kandy platform to audit an unknown call.
     *
     * @param call The call object.
     * @param restResponseHandler The handler of the REST response.
     */
    public abstract void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler);

    /**
     * Audit is a PUT carrying only {"type":"audit"}, with no sdp. The session is identified by the
     * URL alone.
     */
    protected void sendAuditCallRequest(String url,
                                        RestResponseHandler restResponseHandler)
    {
        try
        {
            JSONObject wholeRequest = new JSONObject();
            JSONObject callControlRequest = new JSONObject();
            callControlRequest.put("type", "audit");
            wholeRequest.put("callControlRequest", callControlRequest);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(wholeRequest, url);

            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }
    }

    /**
     * The action string is sent verbatim as "type". The adapters pass "startCallUpdate" or
     * "respondCallUpdate".
     */
    protected void sendCallUpdateRequest(String action,
                                         String url,
                                         String localSdp,
                                         RestResponseHandler restResponseHandler)
    {
        try
        {
            JSONObject wholeRequest = new JSONObject();
            JSONObject callControlRequest = new JSONObject();
            callControlRequest.put("type", action);
            callControlRequest.put("sdp", localSdp);
            wholeRequest.put("callControlRequest", callControlRequest);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(wholeRequest, url);

            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }
    }

    /**
     * Sends a REST request to the Kandy platform to end/hangup a call.
     *
     * @param call The call object.
     * @param restResponseHandler The handler of the REST response.
     */
    public abstract void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler);

    /**
     * Ending a call is a DELETE with no body, so everything the server needs is in the URL.
     */
    protected void sendEndCallRequest(String url,
                                      RestResponseHandler restResponseHandler)
    {
        try
        {
            RestDeleteRequest restRequest = RestRequestFactory.createRestDeleteRequest(url);

            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }
    }

    /**
     * Sends a REST request to the Kandy platform to join 2 calls.
     *
     * @param joinCall The call object.
     * @param localSdp The local sdp offer.
     * @param restResponseHandler The handler of the REST response
     */
    public abstract void sendJoinCallRequest(JoinCall joinCall, String localSdp, RestResponseHandler restResponseHandler);

    /**
     * Join is a POST naming both sessions in the body through firstSessionData and
     * secondSessionData.
     */
    protected void sendJoinCallRequest(String url,
                                       JoinCall joinCall,
                                       String localSdp,
                                       RestResponseHandler restResponseHandler)
    {
        try
        {
            JSONObject wholeRequest = new JSONObject();
            JSONObject callControlRequest = new JSONObject();
            callControlRequest.put("firstSessionData", joinCall.getFirstCall());
            callControlRequest.put("secondSessionData", joinCall.getSecondCall());
            callControlRequest.put("sdp", localSdp);
            callControlRequest.put("type", "join");
            wholeRequest.put("callControlRequest", callControlRequest);

            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(wholeRequest, url);

            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }
    }

    /**
     * Sends a REST request to the Kandy platform to make an outgoing call.
     *
     * @param outgoingCall The call object.
     * @param localSdp The local sdp offer.
     * @param customParameters Name/value pairs added to the request, may be null.
     * @param restResponseHandler The handler of the REST response.
     */
    public abstract void sendOutGoingCallRequest(OutgoingCall outgoingCall, String localSdp, Map<String, String> customParameters, RestResponseHandler restResponseHandler);

    protected void sendOutGoingCallRequest(String url,
                                           OutgoingCall outgoingCall,
                                           String localSdp,
                                           Map<String, String> customParameters,
                                           RestResponseHandler restResponseHandler)
    {
        // The terminator is wrapped in angle brackets, for example "u2@d" becomes "<sip:u2@d>".
        String terminatorAddress = "<sip:" + outgoingCall.getTerminatorAddress() + ">";
        String originatorAddress;
        // Originator precedence: the originator address as display name plus the configured
        // username, then the caller name with the anonymous URI, then the bare anonymous URI.
        // Example: originator "Sales" with username "u1@d" gives "Sales<sip:u1@d>".
        if (outgoingCall.getOriginatorAddress() != null)
        {
            originatorAddress = outgoingCall.getOriginatorAddress() + "<sip:" + Configuration.getInstance().getUsername() + ">";
        }
        else if (outgoingCall.getCallerName() != null)
        {
            originatorAddress = outgoingCall.getCallerName() + "<sip:anonymous@invalid.net>";
        }
        else
        {
            originatorAddress = "<sip:anonymous@invalid.net>";
        }
        try
        {
            JSONObject callControlRequest = new JSONObject();
            callControlRequest.put("type", "callStart");
            callControlRequest.put("from", originatorAddress);
            callControlRequest.put("to", terminatorAddress);

            // A null map omits "customParameters", while an empty map sends an empty array. Each
            // entry becomes {"name":key,"value":value}, in the map's iteration order.
            if (customParameters != null)
            {
                JSONArray customParametersJsonArray = new JSONArray();
                for (String key : customParameters.keySet())
                {
                    JSONObject customParameter = new JSONObject();
                    customParameter.put("name", key);
                    customParameter.put("value", customParameters.get(key));
                    customParametersJsonArray.put(customParameter);
                }
                callControlRequest.put("customParameters", customParametersJsonArray);
            }

            callControlRequest.put("sdp", localSdp);

            JSONObject wholeRequest = new JSONObject();
            wholeRequest.put("callControlRequest", callControlRequest);
            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(wholeRequest, url);
            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }

    }

    /**
     * Refer is a PUT with "from" set to the configured user and "to" set to the destination, both
     * prefixed with "sip:".
     */
    protected void sendReferRequest(String url, String destination, RestResponseHandler restResponseHandler)
    {
        try
        {
            JSONObject referData = new JSONObject();
            referData.put("type", "refer");
            referData.put("from", "sip:" + Config.userName);
            referData.put("to", "sip:" + destination);

            JSONObject wholeRequest = new JSONObject();
            wholeRequest.put("callControlRequest", referData);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(wholeRequest, url);
            RestManager.getInstance().execute(restRequest, restResponseHandler);

        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }

    }

    /**
     * Sends a REST request to the Kandy Platform to reject an incoming call.
     *
     * @param incomingCall        The incoming call object.
     * @param restResponseHandler The rest response handler.
     */
    public abstract void sendRejectCallRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler);

    /**
     * Reject is a POST wrapped under "callDispositionRequest". It uses "action" instead of "type",
     * and carries the call id in the body as "sessionData".
     */
    protected void sendRejectCallRequest(String url,
                                         IncomingCall incomingCall,
                                         RestResponseHandler restResponseHandler)
    {
        try
        {
            JSONObject callControlRequest = new JSONObject();
            JSONObject wholeRequest = new JSONObject();

            callControlRequest.put("action", "reject");
            callControlRequest.put("sessionData", incomingCall.getCallId());

            wholeRequest.put("callDispositionRequest", callControlRequest);

            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(wholeRequest, url);
            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }
    }

    public abstract void sendRespondCallUpdateRequest(Call call, String localSdp, RestResponseHandler restResponseHandler);

    public abstract void sendStartCallUpdateRequest(Call call, String localSdp, RestResponseHandler restResponseHandler);

    public abstract void sendTransferRequest(Call call, String destination, RestResponseHandler restResponseHandler);

    /**
     * Transfer sends a single "address" field with no "from", for example destination "u2@d"
     * becomes "sip:u2@d".
     */
    protected void sendTransferRequest(String url, String destination, RestResponseHandler restResponseHandler)
    {
        try
        {
            JSONObject referData = new JSONObject();
            referData.put("type", "transfer");
            referData.put("address", "sip:" + destination);

            JSONObject wholeRequest = new JSONObject();
            wholeRequest.put("callControlRequest", referData);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(wholeRequest, url);
            RestManager.getInstance().execute(restRequest, restResponseHandler);
        }
        catch (Exception e)
        {
            restResponseHandler.onException(e);
        }
    }

}
