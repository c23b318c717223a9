/*
 * Holds what both call services share: the list of tracked calls, the application listener set
 * through setCallApplication, and the singleton dispatcher that runs work and callbacks. It also
 * holds the two message receivers subscribed on construction. Subclasses supply call creation and
 * their reactions to notification-service binding and to unregistration outcomes. The base offers
 * call lookup, removal, error forwarding and a camera-rotation broadcast.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Intent;
import android.content.res.Configuration;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiverFactory;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiverFactory;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has been implemented to add common functionality to
 * implementation of {@link com.ixroto.mobile.api.services.call.CallServiceInterface}.
 * It is super class for implementing call services. However, it cannot be
 * instantiated because it is {@code abstract}.
 */
public abstract class CallServiceBase implements CallServiceInterface {

    private static final String TAG = "CallServiceBase";

    /**
     * Shared mutable list; getActiveCalls and getCalls both return this same list, so a caller
     * that modifies the result changes the service's state.
     */
    protected List<Call> calls = new ArrayList<Call>();

    protected CallMessageReceiver callMessageReceiver;

    /**
     * Stored only by setCallApplication, which refuses null; it stays null until that is called.
     */
    private CallApplicationListener callApplicationInterface;

    protected CallServiceThreadDispatcher threadDispatcher;

    protected ApplicationMessageReceiver appMessageReceiver;

    public CallServiceBase() {
        // Each construction subscribes a call receiver for "spidr_call" and an application
        // receiver for "application"; the subclasses' singletons limit this to once per instance.
        callMessageReceiver = CallMessageReceiverFactory.createCallMessageReceiver("spidr_call");
        callMessageReceiver.subscribe();
        appMessageReceiver = ApplicationMessageReceiverFactory.createApplicationMessageReceiver("application");
        appMessageReceiver.subscribe();
        threadDispatcher = CallServiceThreadDispatcher.getInstance();

    }

    @Override
    abstract public OutgoingCallInterface createOutgoingCall(String terminatorAddress,
                                                             CallApplicationListener callApplication)
            throws MobileException;

    @Override
    abstract public OutgoingCallInterface createOutgoingCall(String originatorAddress,
                                                             String terminatorAddress,
                                                             CallApplicationListener callApplication) throws MobileException;

    public List<Call> getActiveCalls() {


        return this.calls;
    }

    public Call getCall(String callId) {

        Call callReturned = null;

        // Linear search returning the first call whose non-null id equals callId; calls with a
        // null id are skipped, and null is returned when nothing matches.
        for (Call call : calls) {
            if (call.getCallId() != null && call.getCallId().equals(callId)) {
                callReturned = call;
                break;
            }
        }

        return callReturned;
    }

    public CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

    public List<Call> getCalls() {

        return this.calls;
    }

    public void handleError(final MobileException exception) {

        LogManager.log(LogLevel.TRACE, TAG, "started handleError");

        // Without a listener the error is logged and dropped; with one, it is rewrapped as a
        // MobileError with the same code and localized message.
        if (callApplicationInterface != null) {

            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    callApplicationInterface.errorReceived(new MobileError(exception.getErrorCode(), exception
                            .getLocalizedMessage()));
                }
            });

        } else {

            LogManager.log(LogLevel.WARNING, TAG, "cannot handle error as call" +
                    " application interface is null : " + exception.toString());
        }

    }

    /**
     * Called when the notification Android service binds; each subclass decides what pending work,
     * if any, to send then.
     */
    abstract public void notificationAndroidServiceBinded();

    protected boolean removeCall(Call call) {

        boolean isRemoved = false;

        // Removes the first entry equal to call; the result tells whether the list held it, and a
        // call that is not in the list only produces a log line.
        if (this.calls.remove(call)) {

            LogManager.log(LogLevel.TRACE, TAG,
                    "Call removed from the call list : " + call.getCallId());

            isRemoved = true;

        } else {

            LogManager.log(LogLevel.TRACE, TAG,
                    "Can not remove call from the call list as there is no call related : " + call
                            .getCallId());

            isRemoved = false;
        }

        return isRemoved;
    }


    @Override
    public void rotateCameraOrientationToPosition(final ScreenOrientation orientation) {

        CallServiceThreadDispatcher.getInstance().dispatchTask(new Runnable() {
            @Override
            public void run() {

                // Worked example: the starting angle is the ScreenOrientation ordinal times 90, so
                // ordinal 1 gives 90 and ordinal 3 gives 270.
                int rotation = orientation.ordinal() * 90;
                // On devices whose default orientation is portrait the angle is remapped: ordinal
                // 0 gives (270 - 0) % 360 = 270, ordinal 1 gives 180, and ordinal 3 gives 0.
                if (Utils.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    rotation = (270 - rotation) % 360;
                }

                // The angle is broadcast from the application context as the int extra "DEGREE"
                // with action "org.webrtc.ROTATE_RECEIVER", inside a dispatched task rather than
                // on the caller's thread.
                Intent intent = new Intent();
                intent.setAction("org.webrtc.ROTATE_RECEIVER");
                intent.putExtra("DEGREE", rotation);

                Globals.applicationContext.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void setCallApplication(CallApplicationListener callApplicationListener)
            throws MobileException {

        // A null listener throws code 11 and leaves any earlier listener in place.
        if (callApplicationListener == null) {
            throw new MobileException(11,
                    "Call Application Listener can not be null");
        }

        this.callApplicationInterface = callApplicationListener;

        LogManager.log(LogLevel.TRACE, TAG, "setCallApplicationInterface done");
    }


    /**
     * Unregistration outcome hooks: the anonymous service reports the end of its call from them,
     * and the normal service ends all calls.
     */
    abstract public void unregisterFailed();


    abstract public void unregisterSucceeded();

}
