/*
 * Provides the call service for normal logins. It creates outgoing and joined calls, tracks them
 * in the shared calls list, and ends every tracked call when unregistration finishes, whether it
 * succeeded or failed. It sends no registration broadcasts. Invalid outgoing-call arguments are
 * rejected with MobileException code 11.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

public class CallService extends CallServiceBase {

    private static final String TAG = "CallService";

    /**
     * Lazy singleton; reset drops it so the next getInstance builds a new service.
     */
    private static CallService instance = null;

    private CallService() {
    }

    private void endAllCalls() {
        // Iterating over local call list and presenting with new one to avoid ConcurrentModificationException
        List<Call> callsListForLoop = new ArrayList<Call>(calls);
        // Ending a call may change calls, so the loop walks a copy; a failed endCall is logged and
        // the remaining calls are still ended.
        for (Call call : callsListForLoop) {
            try {
                call.endCall();
            } catch (MobileException e) {
                LogManager.log(LogLevel.ERROR, TAG, "End call failure: ", e);
            }
        }
        callsListForLoop.clear();

        // Firstly should be stop all calls, which are running
        // After that should be clear revision list
        calls.clear();
    }

    /**
     * Returns singleton instance of {@link com.ixroto.mobile.api.services.call.CallServiceInterface}
     *
     * @return {@link com.ixroto.mobile.api.services.call.CallServiceInterface} instance
     */
    public static CallService getInstance() {
        if (instance == null) {
            instance = new CallService();
            LogManager.log(LogLevel.TRACE, TAG, "initialized call service instance");
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }



    public JoinCall createJoinCall(CallInterface callInterface1, CallInterface callInterface2,
                                   VideoView localVideoView, VideoView remoteVideoView) {

        // The joined call is built from the two calls' ids plus the service's current application
        // listener. A null call argument throws NullPointerException at getCallId.
        JoinCall joinCall = new JoinCall(callInterface1.getCallId(), callInterface2.getCallId(),
                localVideoView,remoteVideoView, getCallApplicationInterface());
        // Joined calls are tracked in calls like any other call, so endAllCalls ends them too.
        this.calls.add(joinCall);


        return joinCall;

    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication)
            throws MobileException {

        // The originator is Config.userName; if that is null, the two-address form throws code 11.
        return createOutgoingCall(Config.userName, terminatorAddress, callApplication);

    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String originatorAddress,
                                                    String terminatorAddress,
                                                    CallApplicationListener callApplication)
            throws MobileException {

        // Any null among the three arguments throws code 11 before anything is created or added to
        // calls.
        if (originatorAddress == null || terminatorAddress == null || callApplication == null) {
            throw new MobileException(11,
                    "Orginator, terminator and callApplicationListener parameters can not be null");
        }

        // The caller's listener is given to the call itself, through both the constructor and
        // setCallApplicationInterface, so the call's events reach that listener directly.
        OutgoingCall outgoingCall = new OutgoingCall(originatorAddress, terminatorAddress, callApplication);
        outgoingCall.setCallApplicationInterface(callApplication);
        outgoingCall.setCallerAddress(originatorAddress);
        outgoingCall.setCalleeAddress(terminatorAddress);
        outgoingCall.setVoiceEnabled(true);
        this.calls.add(outgoingCall);
        LogManager.log(LogLevel.TRACE, TAG,
                "created outgoing call for : {" + originatorAddress + "}{"
                        + terminatorAddress + "}");

        return outgoingCall;
    }

    @Override
    public void notificationAndroidServiceBinded() {
        //Do nothing
    }

    @Override
    public void unregisterFailed() {
        // Failed and successful unregistration both end and discard all tracked calls.
        endAllCalls();
    }

    @Override
    public void unregisterSucceeded() {
        endAllCalls();
    }

}
