package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.ArrayList;

/**
 * Base for local offer operations. OperationExecutor drives the steps in order:
 * createOutgoingOffer, sendStartCallUpdateToServer, setIncomingAnswer, and webRTCRollback when a
 * step fails.
 */
public abstract class LocalOfferOperation { /**
 * Every local offer creation operation such as mute/hold will be defined as
 * LocalOfferOperation
 **/

    /* Description of operation */
    String operationDescription;
    /* ID of operation for log statements */
    String operationID;
    /**
     * Starts empty and is filled by subclass constructors. A subclass that adds no state and
     * checks this list accepts no state at all.
     */
    ArrayList<CallState.Type> allowedCallStates;
    Call call;

    protected LocalOfferOperation(Call call) {
        this.call = call;
        allowedCallStates = new ArrayList<CallState.Type>();
    }

    /**
     * The executor calls this on every failure and interruption path, as well as when a request is
     * rejected.
     */
    public abstract void callFailOperationCallBack(MobileError error);

    public abstract void callSuccessOperationCallBack();

    /**
     * this method will call webRTCHandler.createOutgoingOffer for related local
     * call operation
     *
     * @param webRTCHandler for creating local sdp
     */
    protected abstract void createOutgoingOffer(WebRTCHandler webRTCHandler);

    /**
     * return true if operation is valid for current call state otherwise
     * function returns false
     *
     * @return boolean value
     */
    protected abstract boolean isValidOperation();

    /**
     * send sdp to server in start call update
     *
     * @param localSDP, sdp string
     * @param restResponseHandler, callback for sending request
     * @throws MobileException
     */
    protected void sendStartCallUpdateToServer(String localSDP,
                                               RestResponseHandler restResponseHandler)
            throws MobileException {
        RequestAdapterFactory
                .createRequestAdapter()
                .sendStartCallUpdateRequest(call, localSDP, restResponseHandler);
    }

    /**
     * setting incoming answer
     *
     * @param remoteSDPStr
     * @param webRTCHandler callback for setting incoming answer
     */
    protected void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler) {
        // A missing answer goes through onFail like a WebRTC error, so the executor rolls back
        // instead of passing null to WebRTC.
        if (remoteSDPStr == null) {
            webRTCHandler.onFail(new MobileError(
                    11, "Error : Remote SDP is null"));
        } else {
            // false marks a final answer rather than a provisional one, as in
            // RemoteAnswerOperation.
            call.getWebRTCCall().incomingAnswer(remoteSDPStr, false, webRTCHandler);
        }
    }

    /**
     * rollback operation of webRTC
     *
     * @param webRTCHandler that holds rollback operation
     */
    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        call.getWebRTCCall().rollback(webRTCHandler);
    }

}
