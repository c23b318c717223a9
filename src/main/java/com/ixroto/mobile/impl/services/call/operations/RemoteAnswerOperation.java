/*
 * Applies a remote answer or provisional answer SDP to the call's WebRTC session. On success it
 * sets the call state chosen by the caller and reports the media state. On failure it only logs,
 * which leaves the call state unchanged.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class RemoteAnswerOperation {

    private String operationID = "remoteAnswerOperation";
    private String operationDescription = "Remote Answer";
    private Call call;

    public RemoteAnswerOperation(Call call) {
        this.call = call;
    }

    public void execute(final String remoteSDPStr, final boolean isPrAnswer, final CallState.Type successState) {
        call.getWebRTCCall().incomingAnswer(remoteSDPStr, isPrAnswer, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                // The caller supplies the state to enter, so the same operation serves both the
                // answer and the provisional answer outcomes.
                call.setCallState(successState);
                call.mediaStateChanged(call.getMediaState());
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, operationID,
                        "Incoming " + (isPrAnswer ? "PRANSWER" : "ANSWER") + "sdp can not be set because of error " + error.getErrorMessage()
                                + ". SDP is " + remoteSDPStr);
            }
        });
    }
}
