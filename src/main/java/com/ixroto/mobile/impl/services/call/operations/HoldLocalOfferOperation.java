/*
 * Puts a call on hold through the local offer flow that OperationExecutor runs. It accepts only
 * calls in IN_CALL or REMOTELY_HELD and creates the hold offer. On success it moves the call to
 * ON_HOLD or ON_DOUBLE_HOLD, then notifies the application listener through the call's thread
 * dispatcher; failures are reported through that dispatcher as well.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class HoldLocalOfferOperation extends LocalOfferOperation {

    public HoldLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Hold Local Offer Operation";
        operationID = "hold";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallFailed(call, error);
            }
        }, call);
    }

    @Override
    public void callSuccessOperationCallBack() {
        call.mediaStateChanged(call.getMediaState());
        // A call already held by the remote side becomes double held, while a call coming from
        // IN_CALL becomes ON_HOLD.
        if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
            call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        } else {
            call.setCallState(CallState.Type.ON_HOLD);
        }
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallSucceed(call);
            }
        }, call);
    }

    @Override
    protected void createOutgoingOffer(WebRTCHandler webRTCHandler) {
        if (call.getCallState().getType() == CallState.Type.IN_CALL) {
            // The media state is saved only when leaving IN_CALL, so holding a call that is
            // already remotely held keeps the state saved earlier.
            call.setPreviousMediaState(call.getMediaState());
        }
        call.getWebRTCCall().createOutgoingOffer(false, false, true, webRTCHandler);
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }
}
