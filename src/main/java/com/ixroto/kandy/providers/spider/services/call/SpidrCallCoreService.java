/*
 * Bridges the SPiDR mobile call service to the Kandy call API and handles one call at a time. A
 * lazily created singleton registers itself as the SPiDR CallApplicationListener. It builds
 * SpidrCall wrappers for outgoing VoIP, PSTN and SIP trunk calls and for incoming calls, and keeps
 * the current one in mActiveCall. Many callbacks map the SPiDR call state through
 * SpidrCallStateWrapper onto that wrapper and pass the event on to it; state changes and
 * terminations also reach listeners through the KandyBaseCallCoreService methods. onCallTerminated
 * stamps end time and duration, remembers the call in mEndedCall so late end or reject answers
 * still find it, and clears the active call when it is that call. A GSM phone state listener,
 * created on the main thread, starts when a call is accepted or established and stops on
 * termination, failed establishment, ignore and reject.
 */
package com.ixroto.kandy.providers.spider.services.call;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.call.KandyBaseCallCoreService;
import com.ixroto.kandy.core.services.call.api.KandyCallType;
import com.ixroto.kandy.core.services.call.cb.CallForwardAckResponseListener;
import com.ixroto.kandy.core.services.call.cb.GSMCallPhoneStateListener;
import com.ixroto.kandy.providers.route.services.RouteCallCoreService;
import com.ixroto.kandy.utils.KandyDateUtils;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.Date;

/**
 * Serves both as the Kandy-side call service, through KandyBaseCallCoreService, and as the SPiDR
 * listener registered in init. Outgoing requests and their asynchronous answers therefore meet on
 * the same instance and the same mActiveCall field.
 */
public class SpidrCallCoreService extends KandyBaseCallCoreService implements CallApplicationListener {

    private final static String TAG = SpidrCallCoreService.class.getSimpleName();

    /**
     * Instance for Singleton object
     */
    private static SpidrCallCoreService sInstance = null;
    /**
     * SPiDR API for call service
     *
     * @see CallServiceInterface
     */
    private CallServiceInterface mSpidrService;
    /**
     * Instance for active call
     */
    private SpidrCall mActiveCall;

    /**
     * The call that ended last. The answer to its end or reject request comes after it has ended
     * here, and is still that call's.
     */
    private SpidrCall mEndedCall;

    /**
     * GSM call state listener
     */
    private GSMCallPhoneStateListener mGSMPhoneStateListener = null;

    /**
     * Private CTOR for Singleton class instance
     */
    private SpidrCallCoreService() {
        // Runs only once, from getInstance, and init runs first. The SPiDR listener is therefore
        // registered before the GSM listener below is created.
        KandyLog.d(TAG, "initialize " + TAG);
        init();

    /*Post the creation of the GSMCallPhoneStateListener to the UI thread*/
        Handler handler = new Handler(Looper.getMainLooper());
        // The GSM listener is built inside a Runnable posted to the main looper, so
        // mGSMPhoneStateListener stays null until that Runnable runs. When the constructor itself
        // runs on the main thread, that is after the current message has finished.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // In this class the listener is only used through startToListenState with the
                // active call and through stopToListenState.
                mGSMPhoneStateListener =
                        new GSMCallPhoneStateListener(Kandy.getApplicationContext(), SpidrCallCoreService.this);

            }
        });

    }

    /**
     * Creating missed call message and report on it to the Routing module.
     *
     * @param incomingCallInterface
     * @see RouteCallCoreService
     */
    private void createMissedCallEvent(IncomingCallInterface incomingCallInterface) {

        // Called only from the busy path of incomingCall, after the incoming call has been
        // rejected. It builds a KandyMissedCallMessage from the SPiDR call and hands it to the
        // routing call service instead of notifying listeners here.
        KandyLog.d(TAG, "createMissedCallEvent from: " + incomingCallInterface.getCallerAddress());

        KandyMissedCallMessage missedCallMessage = new KandyMissedCallMessage();
        // If the caller address is not a valid KandyRecord, the exception is only logged and the
        // message goes on without a source.
        try {
            missedCallMessage.setSource(new KandyRecord(incomingCallInterface.getCallerAddress()));
        } catch (KandyIllegalArgumentException e) {
            KandyLog.d(TAG, "createMissedCallEvent exception in setSource " + e);
        }

        // The missed call counts as video when video flowed in either direction on the SPiDR call;
        // receiving true and sending false still gives true.
        missedCallMessage.setIsVideo(incomingCallInterface.isReceivingVideo() || incomingCallInterface.isSendingVideo());

        // Calls that reach this listener are marked non-PSTN unconditionally, whatever the caller
        // address looks like.
        missedCallMessage.setIsPSTN(false);

        // The timestamp is the moment of rejection on this device, in milliseconds since the
        // epoch.
        missedCallMessage.setTimestamp(System.currentTimeMillis());

        /**
         * Get an instance of the Routing Service
         */
        RouteCallCoreService routingService = (RouteCallCoreService) KandyCore.getInstance().getRouting().getCallService();

        /**
         * call onMissedCall method to update the routing service object
         *
         * @see RouteCallCoreService#onMissedCall(KandyMissedCallMessage)
         */
        routingService.onMissedCall(missedCallMessage);
    }

    /**
     * Create a worker of out going call for VOIP type call
     *
     * @param caller              {@link KandyRecord} representing the caller data.
     * @param callee              {@link KandyRecord} representing the callee data.
     * @param outgoingCallOptions The options of the outgoing call.
     * @return A new {@link SpidrCall} that can take in only {@link KandyOutgingVoipCallOptions} as call options.
     */
    private SpidrCall createOutgoingCall(KandyRecord caller, KandyRecord callee,
                                         KandyOutgingVoipCallOptions outgoingCallOptions) {
        // Shared by createVoipCall, createOutCall and createSIPTrunkCall. It returns null and
        // leaves mActiveCall untouched when the callee or its URI is null, or when SPiDR throws.
        // Otherwise the new SpidrCall becomes mActiveCall and is returned.
        KandyLog.d(TAG, "createOutgoingCall: caller: " + caller + " callee: " + callee
                + " outgoingCallOptions: " + outgoingCallOptions);
        SpidrCall spidrCall = null;
        if (callee == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee");
        } else {
            if (callee.getUri() == null) {
                KandyLog.e(TAG, "createVoipCall:  invalid callee uri");

            } else {

                String calleeUri = callee.getUri();

                OutgoingCallInterface call;
                try {
                    // With a caller, the caller URI and the callee URI both go to SPiDR; with a
                    // null caller, only the callee URI is passed.
                    if (caller != null) {
                        call = mSpidrService.createOutgoingCall(caller.getUri(), calleeUri, this);
                    } else {
                        call = mSpidrService.createOutgoingCall(calleeUri, this);
                    }
                } catch (MobileException e) {
                    // A MobileException ends the method here with null. Because mActiveCall is
                    // assigned only after this point, an earlier active call stays in place.
                    KandyLog.e(TAG, "createVoipCall:  " + e.getLocalizedMessage(), e);
                    return spidrCall;
                }
                /**
                 *   new SpidrCall gets created for OutgoingCallInterface call
                 */
                mActiveCall = new SpidrCall(callee, call, outgoingCallOptions);
                // The wrapper is both stored as the active call and returned, so the caller and
                // later SPiDR callbacks work on the same object.
                spidrCall = mActiveCall;

            }
        }
        return spidrCall;
    }

    /**
     * Method to get singleton instance. It creates new instance of SpidrCallCoreService class
     * if instance is null
     *
     * @return SpidrCallCoreService class instance
     */

    public synchronized static SpidrCallCoreService getInstance() {
        // The method is synchronized on the class, so concurrent first calls still construct one
        // instance. Every later call returns that object, whose constructor ran init once.
        if (sInstance == null) {
            sInstance = new SpidrCallCoreService();
        }
        return sInstance;
    }

    /**
     * Initialize the CallServiceInterface.
     */
    private void init() {
        // Fetches the SPiDR call service from ServiceProvider and registers this object as its
        // call application. That registration is what routes the CallApplicationListener callbacks
        // below to this instance.
        KandyLog.d(TAG, "init: ");
        try {

            mSpidrService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getCallService();
            mSpidrService.setCallApplication(this);
        } catch (MobileException e) {
            // If fetching the service throws, mSpidrService stays null. If only setCallApplication
            // throws, the service is kept but this object is not registered. Either way the error
            // is only logged.
            KandyLog.e(TAG, "SPiDRCallService:  " + e.getLocalizedMessage(), e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * acceptCallFailed
     * (com.ixroto.mobile.api.services.call.IncomingCallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void acceptCallFailed(final IncomingCallInterface callInterface, MobileError error) {

        // The active call is read once into a local of the same name, the pattern most callbacks
        // below use. The failure is handed to that wrapper, and this method sets no state itself.
        KandyLog.e(TAG, "acceptCallFailed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            mActiveCall.acceptCallFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * acceptCallSucceed
     * (com.ixroto.mobile.api.services.call.IncomingCallInterface)
     */
    @Override
    public void acceptCallSucceed(final IncomingCallInterface callInterface) {

        // After the wrapper handles the acceptance, GSM call monitoring starts for this call. It
        // stops again in onCallTerminated or in the ignore, reject and establish-failure handlers.
        KandyLog.d(TAG, "acceptCallSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            mActiveCall.acceptCallSucceed(callInterface);
            mGSMPhoneStateListener.startToListenState(mActiveCall);

        }

    }

    /**
     * Not supported by this provider: it logs and then throws UnsupportedOperationException on
     * every call.
     */
    @Override
    public void associateDID(String did, KandyResponseListener responseListener) {
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * callStatusChanged
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void callStatusChanged(CallInterface call) {

        // Handles SPiDR state pushes for the active call. It maps the SPiDR state type to a
        // KandyCallState, stores it on the wrapper, does the per-state bookkeeping below and
        // finally notifies listeners through the base class.
        KandyLog.d(TAG, "callStatusChanged: call: " + call.getCallState().getType());

        CallState callState = call.getCallState();

        // The local copy keeps the wrapper reachable after the ENDED branch runs onCallTerminated.
        // That call may set the field to null before super.onCallStateChanged receives the
        // wrapper.
        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            // We don't support more than one call we assume if we get
            // more than one call it's a reject call signal
            // and will ignor this event
            if (call.getCallId() != null && !call.getCallId().equals(mActiveCall.getCallId())) {
                KandyLog.w(
                        TAG,
                        "callStatusChanged: curently we not supporting more than 1 active call call.getCallId is different the active.getCallId");
                return;
            }

            KandyCallState state = SpidrCallStateWrapper.getState(callState.getType());

            // The mapped state is stored for every type, including types that have no branch
            // below.
            mActiveCall.setCallState(state);

            if (CallState.Type.INITIAL.equals(callState.getType())) {

                mActiveCall.setCallActivityRecord(null);
            } else if (CallState.Type.IN_CALL.equals(callState.getType())) {
                // Only the first IN_CALL push sets the start time and later IN_CALL pushes keep
                // it, so the duration in onCallTerminated counts from the first time the call was
                // in call.
                if (mActiveCall.getStartTime() == null) {
                    mActiveCall.setStartTime(new Date(System.currentTimeMillis()));
                }

            } else if (CallState.Type.ENDED.equals(callState.getType())) {

                // ENDED is the only path in this class that takes the termination reason from
                // SPiDR's status code and reason text. The other termination paths use a fixed
                // code and message.
                KandyCallTerminationReason terminationReason = new KandyCallTerminationReason(
                        callState.getStatusCode(), callState.getReason());
                mActiveCall.setTerminationReason(terminationReason);
                KandyLog.d(TAG, "callStatusChanged:  terminationReason: " + terminationReason);
                // If the call had started, onCallTerminated records its end time and duration. It
                // also remembers the call as mEndedCall and clears mActiveCall when the field
                // still holds this call.
                onCallTerminated(mActiveCall);
            }

            // Listeners are notified for every mapped state, after any termination work, using the
            // local wrapper even if the field has been cleared.
            super.onCallStateChanged(state, mActiveCall);
        } else {
            KandyLog.w(TAG, "callStatusChanged: call: NULL call object ");
        }

    }

    /**
     * GSM calls cannot be created through this provider; the method always throws
     * UnsupportedOperationException.
     */
    @Override
    public IKandyOutgoingCall createGSMCall(KandyRecord callee) {
        KandyLog.d(TAG, "createGSMCall: callee: " + callee);
        throw new UnsupportedOperationException();
    }

    /**
     * Creator of an outgoing call That allows sending of outgoing call to non-spidr or PSTN numbers.
     * Create a worker of out going call for PSTN type call
     *
     * @param caller   The caller of the call in Kandy format
     * @param number   The PSTN number of the callee with country code
     * @param outgingPSTNCallOption {@link KandyOutgoingPSTNCallOptions}. To list the options
     * @return An interface for controlling the outgoing call that was created via
     * the SDK.
     */
    @Override
    public IKandyOutgoingCall createOutCall(KandyRecord caller, String number,
                                            KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
        // Builds a PSTN call as a SPiDR call to a prefixed number, and null or empty input returns
        // null. Otherwise the normalized number gets the prefix 71, plus 73 when the options are
        // BLOCKED, and goes through createOutgoingCall as an audio-only call.
        KandyLog.d(TAG, "createOutCall: number: " + number);

        SpidrCall kandyOutCall = null;

        if (number == null || TextUtils.isEmpty(number)) {
            KandyLog.e(TAG, "createOutCall:  invalid callee");
        } else {

            String originalCallee = KandyRecord.normalize(number);
            // Example: a normalized number 15551234 becomes 7115551234, or 717315551234 with
            // BLOCKED. Only the BLOCKED constant adds the second prefix; any other option,
            // including null, does not.
            StringBuilder sb = new StringBuilder();
            sb.append("71");
            if (outgingPSTNCallOption == KandyOutgoingPSTNCallOptions.BLOCKED) {
                sb.append("73");
            }
            sb.append(originalCallee);

            KandyRecord kandyRecord = null;

            try {
                // If the prefixed string is rejected, kandyRecord stays null. createOutgoingCall
                // then logs an invalid callee and returns null, so this method returns null too.
                kandyRecord = new KandyRecord(sb.toString());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "createOutCall:  " + e.getLocalizedMessage(), e);
            }

            // PSTN calls always start audio-only; the option parameter only decides whether the
            // extra prefix is added.
            kandyOutCall = createOutgoingCall(caller, kandyRecord, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);

            if (kandyOutCall != null) {
                try {
                    // The callee is reset to the normalized number without prefixes, so the call
                    // exposes the dialed number rather than the prefixed string sent to SPiDR. If
                    // building that record fails, the error is only logged and the call is still
                    // returned.
                    kandyOutCall.setCallee(new KandyRecord(originalCallee));
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "createOutCall:  " + e.getLocalizedMessage(), e);
                }
                // Marks the wrapper as PSTN, which tells it apart from the VOIP calls of
                // createVoipCall even though both are created the same way.
                kandyOutCall.setCallType(KandyCallType.PSTN);
            }
        }
        return kandyOutCall;
    }

    /**
     * SIP calls are not offered here; use createSIPTrunkCall. This method always throws
     * UnsupportedOperationException.
     */
    @Override
    public IKandyOutgoingCall createSIPCall(KandyRecord callee) {
        KandyLog.d(TAG, "createSIPCall: callee: " + callee);
        throw new UnsupportedOperationException();
    }

    /**
     * Creator of an outgoing call That allows sending of outgoing call to non-spidr or SIP numbers.
     *
     * @param caller The caller of the call in Kandy format, i.e user1@serviceDomain
     * @param callee The callee of the call with non spidr SIP number
     * @return An interface for controlling the outgoing call that was created via
     * the SDK.
     */
    @Override
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord caller, KandyRecord callee) {
        // Works like createOutCall but with the single prefix 72 and no blocking option. For
        // example, a callee URI that normalizes to 15551234 is dialed as 7215551234 without video;
        // the callee is then reset to 15551234 and the type to SIP_TRUNK.
        KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: " + callee);

        SpidrCall kandyOutCall = null;
        if (callee == null) {
            KandyLog.e(TAG, "createSIPTrunkCall:  invalid callee");
        } else {

            String number = callee.getUri();
            // A null or empty URI returns null, since TextUtils.isEmpty covers both cases.
            if (TextUtils.isEmpty(number)) {
                KandyLog.e(TAG, "createSIPTrunkCall:  invalid number");
            } else {
                number = KandyRecord.normalize(number);

                StringBuilder sb = new StringBuilder();
                sb.append("72").append(number);

                KandyRecord kandyRecord = null;

                try {
                    // A rejected record leaves kandyRecord null, which createOutgoingCall turns
                    // into a null result.
                    kandyRecord = new KandyRecord(sb.toString());
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "createSIPTrunkCall:  " + e.getLocalizedMessage(), e);
                }

                // Unlike createOutCall, this passes START_CALL_WITHOUT_VIDEO rather than
                // AUDIO_ONLY_CALL to the new SpidrCall.
                kandyOutCall = createOutgoingCall(caller, kandyRecord, KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO);

                if (kandyOutCall != null) {
                    try {
                        // number already holds the normalized value here, so the exposed callee is
                        // the routed string without the 72 prefix.
                        kandyOutCall.setCallee(new KandyRecord(number));
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "createSIPTrunkCall:  " + e.getLocalizedMessage(), e);
                    }
                    kandyOutCall.setCallType(KandyCallType.SIP_TRUNK);
                }
            }
        }
        return kandyOutCall;
    }

    /**
     * Test calls are not supported; the method always throws UnsupportedOperationException.
     */
    @Override
    public IKandyOutgoingCall createTestCall() {
        KandyLog.d(TAG, "createTestCall: ");
        throw new UnsupportedOperationException();
    }

    /**
     * Creator of {@link IKandyOutgoingCall} which allows Voip call to a Kandy(SPiDR) subscriber.
     *
     * @param caller  The caller of the call in Spidr format
     * @param callee  The callee of the call in Kandy format
     * @param options {@link KandyOutgingVoipCallOptions} .to list the options
     * @return An interface for controlling the outgoing call that was created via
     * the SDK.
     */
    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee,
                                             KandyOutgingVoipCallOptions options) {
        // Passes caller, callee and options straight to createOutgoingCall without normalizing the
        // callee. A successful result is tagged VOIP; a null result is returned as it is.
        SpidrCall kandyCall = createOutgoingCall(caller, callee, options);
        if (kandyCall != null) {
            kandyCall.setCallType(KandyCallType.VOIP);
        }
        return kandyCall;
    }

    /**
     * Not supported by this provider: every call throws UnsupportedOperationException.
     */
    @Override
    public void disassociateDID(String did, KandyResponseListener responseListener) {
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * endCallFailed(com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void endCallFailed(CallInterface callInterface, MobileError error) {
        // Even a failed end request finishes the call locally. The call that callOf picks is
        // marked TERMINATED, run through onCallTerminated and given the fixed reason; listeners
        // hear of it, and only then is the wrapper told about the failure.
        KandyLog.e(TAG, "endCallFailed: callInterface: " + callInterface + " error: " + error);
        // callOf picks mEndedCall when the answer's call ID matches it. An end answer that arrives
        // after the call already ended, for example after an ENDED push, is then applied to that
        // call and not to a newer active call.
        SpidrCall mActiveCall = callOf(callInterface);
        if (mActiveCall != null) {
            mActiveCall.setCallState(KandyCallState.TERMINATED);

            // onCallTerminated sets the end time only while it is still null, so a call ended by
            // an earlier event keeps its first end time and activity record.
            onCallTerminated(mActiveCall);

            mActiveCall.setTerminationReason(new KandyCallTerminationReason(
                    9951,
                    "Unknown error"));

            onCallStateChanged(KandyCallState.TERMINATED, mActiveCall);

            mActiveCall.endCallFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#endCallSucceeded
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void endCallSucceeded(CallInterface callInterface) {
        // Takes the same steps as endCallFailed, except that the wrapper's success handler runs
        // before listeners are notified of TERMINATED.
        KandyLog.d(TAG, "endCallSucceeded: callInterface: " + callInterface);
        SpidrCall mActiveCall = callOf(callInterface);
        if (mActiveCall != null) {

            mActiveCall.setCallState(KandyCallState.TERMINATED);

            // Example: call A ends through an ENDED push, call B becomes active, then A's end
            // answer arrives. callOf returns A, and onCallTerminated sets mEndedCall to A again
            // but returns early because mActiveCall is B, so B stays active and keeps its GSM
            // monitoring.
            onCallTerminated(mActiveCall);

            //todo: currently always Unknown Error ??
            mActiveCall.setTerminationReason(new KandyCallTerminationReason(
                    9951,
                    "Unknown error"));

            mActiveCall.endCallSucceeded(callInterface);

            onCallStateChanged(KandyCallState.TERMINATED, mActiveCall);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * errorReceived
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void errorReceived(CallInterface callInterface, MobileError error) {
        // The target is the active call; callInterface only appears in the log line.
        KandyLog.e(TAG, "errorReceived: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            // This marks the call TERMINATED, ends it through onCallTerminated and notifies
            // listeners.
            mActiveCall.setCallState(KandyCallState.TERMINATED);

            onCallTerminated(mActiveCall);

            // The fixed reason is in place before listeners hear of TERMINATED.
            mActiveCall.setTerminationReason(new KandyCallTerminationReason(
                    9951,
                    "Unknown error"));

            onCallStateChanged(KandyCallState.TERMINATED, mActiveCall);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#errorReceived(com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void errorReceived(MobileError error) {
        // A service-wide error with no call object ends whatever getActiveCall returns, with the
        // same steps as the call-level variant. The cast holds because getActiveCall returns
        // mActiveCall, which is a SpidrCall.
        KandyLog.e(TAG, "errorReceived: error: " + error);
        SpidrCall kandyCall = (SpidrCall) getActiveCall();
        if (null != kandyCall) {
            kandyCall.setCallState(KandyCallState.TERMINATED);

            onCallTerminated(kandyCall);

            kandyCall.setTerminationReason(new KandyCallTerminationReason(
                    9951,
                    "Unknown error"));

            onCallStateChanged(KandyCallState.TERMINATED, kandyCall);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#establishCallFailed(com.ixroto.mobile.api.services.call.OutgoingCallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void establishCallFailed(OutgoingCallInterface outgoingCallInterface, MobileError error) {

        // A failed outgoing call gets the state SPiDR reports and its failure handler, and then
        // GSM monitoring stops.
        KandyLog.e(TAG, "establishCallFailed: outgoingCallInterface: " + outgoingCallInterface
                + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(outgoingCallInterface
                    .getCallState().getType());

            mActiveCall.setCallState(state);

            mActiveCall.establishCallFailed(outgoingCallInterface, error);

            mGSMPhoneStateListener.stopToListenState();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#establishCallSucceeded(com.ixroto.mobile.api.services.call.OutgoingCallInterface)
     */
    @Override
    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {

        // setCallId is called only here in this class. callStatusChanged, callOf and the reject
        // handlers compare against that ID, so it is set before the state and the wrapper's
        // handler.
        KandyLog.d(TAG, "establishCallSucceeded: outgoingCallInterface: " + outgoingCallInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            mActiveCall.setCallId(outgoingCallInterface.getCallId());

            KandyCallState state = SpidrCallStateWrapper.getState(outgoingCallInterface
                    .getCallState().getType());

            mActiveCall.setCallState(state);

            mActiveCall.establishCallSucceeded(outgoingCallInterface);

            // GSM monitoring for an outgoing call starts once the call is established, as
            // acceptCallSucceed does for incoming calls.
            mGSMPhoneStateListener.startToListenState(mActiveCall);

        } else {
            KandyLog.d(TAG, "establishCallSucceeded: doing noting since mActiveCall is null");
        }
    }

    /**
     * Call forwarding acknowledgement is not supported here: it logs and throws
     * UnsupportedOperationException.
     */
    @Override
    public void forwardAck(String callId, CallForwardAckResponseListener responseListener) {
        KandyLog.d(TAG, "forwardACK: callId: " + callId);
        throw new UnsupportedOperationException();
    }

    /**
     * Get current active call object.
     * 
     * @return {@link IKandyCall } Call object represent the active call.
     */
    @Override
    public IKandyCall getActiveCall() {
        // Returns the field directly. It is null once onCallTerminated clears it and stays null
        // until createOutgoingCall succeeds or incomingCall accepts a new call; isInCall and
        // errorReceived depend on it.
        return mActiveCall;
    }

    /**
     * No base URL is available from this provider; the method always throws
     * UnsupportedOperationException.
     */
    @Override
    public String getBaseURL() {
        throw new UnsupportedOperationException();
    }

    /**
     * Call settings are not supported here; the method always throws UnsupportedOperationException
     * after logging.
     */
    @Override
    public KandyCallSettings getSettings() {
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * holdCallFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void holdCallFailed(CallInterface callInterface, MobileError error) {
        // Hold answers go to the active call: its state is refreshed from the SPiDR call's current
        // state, and then the answer is passed to the wrapper's handler.
        KandyLog.e(TAG, "holdCallFailed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.holdCallFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#holdCallSucceed
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void holdCallSucceed(CallInterface callInterface) {
        // The state is refreshed before the wrapper's success handler runs, so the handler sees
        // the state SPiDR reports after the hold.
        KandyLog.d(TAG, "holdCallSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.holdCallSucceed(callInterface);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#ignoreFailed
     * (com.ixroto.mobile.api.services.call.IncomingCallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError error) {

        // Every ignore answer, success or failure, updates the state, passes the answer to the
        // wrapper and then stops GSM monitoring.
        KandyLog.e(TAG, "ignoreFailed: incomingCallInterface: " + incomingCallInterface + " error: "
                + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(incomingCallInterface
                    .getCallState().getType());

            mActiveCall.setCallState(state);

            mActiveCall.ignoreFailed(incomingCallInterface, error);

            mGSMPhoneStateListener.stopToListenState();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#ignoreSucceed
     * (com.ixroto.mobile.api.services.call.IncomingCallInterface)
     */
    @Override
    public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {

        // Mirrors ignoreFailed, but with the wrapper's success handler.
        KandyLog.d(TAG, "ignoreSucceed: incomingCallInterface: " + incomingCallInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            KandyCallState state = SpidrCallStateWrapper.getState(incomingCallInterface
                    .getCallState().getType());

            mActiveCall.setCallState(state);

            mActiveCall.ignoreSucceed(incomingCallInterface);

            mGSMPhoneStateListener.stopToListenState();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * incomingCall
     * (com.ixroto.mobile.api.services.call.IncomingCallInterface)
     */
    @Override
    public void incomingCall(IncomingCallInterface incomingCallInterface) {

        // Entry point for calls arriving from SPiDR. If a call is already active, or the call
        // service reports a GSM call, the new call is rejected at once, reported as missed, and
        // mActiveCall is left as it is.
        KandyLog.d(
                TAG,
                "incomingCall: incomingCallInterface: CallerAddress: "
                        + incomingCallInterface.getCallerAddress());

        if (isInCall() || KandyCore.getInstance().getServices().getCallService().isInGSMCall()) {
            KandyLog.d(TAG, "incomingCall: we already in anther call, reject incoming call");
            // rejectCall is sent before the missed call event is built, and the method returns
            // without creating a wrapper for the rejected call.
            incomingCallInterface.rejectCall();
            createMissedCallEvent(incomingCallInterface);
            return;

        }

        KandyRecord record = null;
        String callerAddress = incomingCallInterface.getCallerAddress();
        try {
            // If an exception is caught here, record stays null and the call is still created with
            // a null record rather than being dropped.
            callerAddress = KandyRecord.normalize(callerAddress);
            record = new KandyRecord(callerAddress);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "incomingCall:  " + e.getLocalizedMessage(), e);
        }

        /**
         *  Creates new SpidrCall for IncomingCallInterface incomingCallInterface
         */
        mActiveCall = new SpidrCall(record, incomingCallInterface);
        // Incoming calls are always typed VOIP. The new wrapper has already replaced mActiveCall
        // when the base class announces it to listeners.
        mActiveCall.setCallType(KandyCallType.VOIP);

        /**
         *  super class onIncomingCall() will be called to Notify for incoming Call
         */
        super.onIncomingCall(mActiveCall);
    }

    /**
     * True exactly when getActiveCall returns non-null, so a call counts from its creation or
     * arrival until onCallTerminated clears it.
     */
    @Override
    public boolean isInCall() {

        return getActiveCall() == null ? false : true;
    }

    /**
     * GSM call detection is not provided by this class; the method always throws
     * UnsupportedOperationException.
     */
    @Override
    public boolean isInGSMCall() {
        KandyLog.d(TAG, "isInGSMCall");
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#joinFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void joinFailed(CallInterface callInterface, MobileError error) {
        // Join answers are not handled: both join callbacks log and then throw
        // UnsupportedOperationException.
        KandyLog.e(TAG, "joinFailed: callInterface: " + callInterface + " error: " + error);
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * joinSucceeded
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void joinSucceeded(CallInterface callInterface) {
        // Like joinFailed, this throws after logging.
        KandyLog.d(TAG, "joinSucceeded: callInterface: " + callInterface);
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * mediaStatusChanged
     * (com.ixroto.mobile.api.utilities.MediaState,
     * java.lang.String)
     */
    @Override
    public void mediaStatusChanged(MediaState mediaState, String CallID) {

        // Media changes update only the video bookkeeping. mediaState is logged, but the flags
        // used below come from the wrapper itself.
        KandyLog.d(TAG,
                "mediaStatusChanged: state: localVideo:" + mediaState.localVideo + " remoteVideo:"
                        + mediaState.remoteVideo);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            // The video flag is sticky. A call that had video and has now stopped in both
            // directions gives true or false or false, which is true; a call that never had video
            // becomes a video call as soon as either direction is active.
            boolean isAvtiveVideo = mActiveCall.isVideoCall()
                    || mActiveCall.isReceivingVideo() || mActiveCall.isSendingVideo();
            mActiveCall.setVideoCall(isAvtiveVideo);

            // Listeners get the wrapper's current receive and send flags, not the values in
            // mediaState.
            super.onVideoStateChanged(mActiveCall, mActiveCall.isReceivingVideo(),
                    mActiveCall.isSendingVideo());

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#muteCallFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void muteCallFailed(CallInterface callInterface, MobileError error) {
        // Mute answers follow the hold pattern: refresh the active call's state from SPiDR, then
        // hand the answer to the wrapper.
        KandyLog.e(TAG, "muteCallFailed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.muteCallFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#muteCallSucceed
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void muteCallSucceed(CallInterface callInterface) {
        // The state is set before the wrapper's success handler runs.
        KandyLog.d(TAG, "muteCallSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.muteCallSucceed(callInterface);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * notifyCallProgressChange
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void notifyCallProgressChange(CallInterface callInterface) {

        // Progress updates only refresh the stored state; no listener is notified here.
        KandyLog.d(TAG, "notifyCallProgressChange: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall == null) {
            return;
        }

        KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState().getType());

        mActiveCall.setCallState(state);

    }

    /**
     * The call that the answer to a request of the given call is for: the call that ended last if it
     * is that call, else the active call.
     */
    private SpidrCall callOf(CallInterface callInterface) {
        SpidrCall ended = mEndedCall;
        // Example: mEndedCall has ID x and the answer carries x, so the ended call is returned. An
        // answer with ID y, or with a null ID, gets mActiveCall, which may be null.
        return ended != null && callInterface.getCallId() != null && callInterface.getCallId().equals(ended.getCallId()) ? ended : mActiveCall;
    }

    /**
     * Internal process operation after call was terminated
     *
     * @param call the specific instance of SpidrCall (for now)
     */
    public void onCallTerminated(SpidrCall call) {

        // End time, duration and the activity record are produced at most once per call. They need
        // a start time, which only an IN_CALL push sets, and an end time not yet set, so a call
        // that never connected or has already ended skips them.
        if (call.getStartTime() != null && call.getEndTime() == null) {
            call.setEndTime(new Date(System.currentTimeMillis()));

            // Duration is in milliseconds: a start at 1000 and an end at 61000 give 60000.
            call.setDuration((call.getEndTime().getTime() - call.getStartTime().getTime()));
            // The duration string comes from the start time alone, through KandyDateUtils, not
            // from the duration just computed.
            call.setDurationString(KandyDateUtils
                    .getRelativeTimeSpanString(call.getStartTime().getTime()));
            call.createActivityRecord();

        }

        // mEndedCall is replaced on every termination, even for a call that already ended, and is
        // never set back to null, so callOf can still match a late answer.
        mEndedCall = call;
        // A call that ended earlier leaves a newer active call as it is.
        if (mActiveCall != null && mActiveCall != call) {
            // Returning here also skips stopping the GSM listener, which now belongs to the newer
            // call.
            return;
        }

        // When the ended call is the active one, or no call is active, GSM monitoring stops and
        // the field is cleared, which makes isInCall false.
        mGSMPhoneStateListener.stopToListenState();

        mActiveCall = null;
    }

    /**
     * Pass the push notification data to the SPiDR event service when not in call.
     *
     * @param isEnabled whether SDP is used
     * @param message   the push notification data
     */
    public void receivePushNotification(boolean isEnabled, String message) {
        // The push payload reaches the SPiDR event service only when isEnabled is true, message is
        // non-null and no call is active. Any other combination is logged and dropped.
        boolean isInCall = isInCall();
        KandyLog.d(TAG, "receivePushNotification: useSDP: " + isEnabled + " isInCall:" + isInCall
                + " data: " + message);

        if (isEnabled && message != null && !isInCall) {
            KandyLog.d(TAG, "receivePushNotification: called receivePushNotification");
            // The event service is looked up from ServiceProvider on each push; mSpidrService
            // holds the call service, not the event service.
            ServiceProvider.getInstance(Kandy.getApplicationContext()).getEventService()
                    .receivePushNotification(message);
        } else {
            KandyLog.w(TAG, "receivePushNotification:  we are in call so igonre event");
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#rejectCallFailed
     * (com.ixroto.mobile.api.services.call.IncomingCallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError error) {

        // Reject answers go to the call that callOf picks, and only when the IDs match. A matched
        // answer updates the state, reaches the wrapper and stops GSM monitoring.
        KandyLog.e(TAG, "rejectCallFailed: incomingCallInterface: " + incomingCallInterface
                + " error: " + error);

        SpidrCall mActiveCall = callOf(incomingCallInterface);
        // Reject results for a call other than the active one (or the one that ended last) are
        // ignored. This covers the busy-path rejection done in incomingCall, which must not alter
        // the current call.
        if (mActiveCall != null && (incomingCallInterface.getCallId().equals(mActiveCall.getCallId()))) {
            KandyCallState state = SpidrCallStateWrapper.getState(incomingCallInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.rejectCallFailed(incomingCallInterface, error);

            mGSMPhoneStateListener.stopToListenState();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * rejectCallSuccedded
     * (com.ixroto.mobile.api.services.call.IncomingCallInterface)
     */
    @Override
    public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {

        KandyLog.d(TAG, "rejectCallSuccedded: incomingCallInterface: " + incomingCallInterface);

        SpidrCall mActiveCall = callOf(incomingCallInterface);
        // On a match, success is handled like failure: update the state, run the wrapper's
        // handler, then stop GSM monitoring.
        if (mActiveCall != null && (incomingCallInterface.getCallId().equals(mActiveCall.getCallId()))) {

            KandyCallState state = SpidrCallStateWrapper.getState(incomingCallInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.rejectCallSuccedded(incomingCallInterface);

            mGSMPhoneStateListener.stopToListenState();
        }

    }

    /**
     * Translates the Kandy image orientation into a SPiDR ScreenOrientation and applies it through
     * the call service; a null orientation is only logged.
     */
    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation) {

        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + orientation);

        if (orientation == null) {
            KandyLog.e(TAG, "rotateCameraOrientationToPosition:  invalied parameter orientation: "
                    + orientation);
        } else {

            ScreenOrientation rotate;

            switch (orientation) {

                case PORTRAIT:

                    rotate = ScreenOrientation.PORTRAIT;

                    break;
                case PORTRAIT_UPSIDEDOWN:

                    rotate = ScreenOrientation.REVERSE_PORTRAIT;

                    break;
                case LANDSCAPE_LEFT:

                    rotate = ScreenOrientation.LANDSCAPE;

                    break;
                case LANDSCAPE_RIGHT:

                    rotate = ScreenOrientation.REVERSE_LANDSCAPE;

                    break;

                // Any orientation constant not listed above is treated as PORTRAIT rather than
                // rejected.
                default:
                    rotate = ScreenOrientation.PORTRAIT;
                    break;
            }

            KandyLog.d(TAG,
                    "rotateCameraOrientationToPosition:  OrientationMode set to: CAMERA_ORIENTATION_USES_NONE");
            // The process-wide Configuration is set to CAMERA_ORIENTATION_USES_NONE before every
            // rotation, and nothing in this class sets it back.
            Configuration.getInstance().setOrientationMode(
                    OrientationMode.CAMERA_ORIENTATION_USES_NONE);
            KandyLog.d(TAG, "rotateCameraOrientationToPosition:  set to: " + rotate);
            // The rotation goes through the service fetched in init rather than through a call, so
            // it does not depend on mActiveCall.
            mSpidrService.rotateCameraOrientationToPosition(rotate);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * transferCallFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void transferCallFailed(CallInterface callInterface, MobileError error) {

        // Transfer answers follow the same pattern on the active call: refresh the state from
        // SPiDR, then pass the failure to the wrapper.
        KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.transferCallFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#transferCallSucceed
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void transferCallSucceed(CallInterface callInterface) {

        // The state is refreshed before the wrapper's transfer success handler runs.
        KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.transferCallSucceed(callInterface);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * unHoldCallFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void unHoldCallFailed(CallInterface callInterface, MobileError error) {
        // Unhold answers refresh the active call's state before reaching the wrapper, the same as
        // hold answers.
        KandyLog.e(TAG, "unHoldCallFailed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.unHoldCallFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#unHoldCallSucceed
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void unHoldCallSucceed(CallInterface callInterface) {
        // The success handler sees the state SPiDR reports once the hold is released.
        KandyLog.d(TAG, "unHoldCallSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {
            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.unHoldCallSucceed(callInterface);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#unMuteCallFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void unMuteCallFailed(CallInterface callInterface, MobileError error) {

        // Unmute failures update the active call's state and then go to the wrapper, like mute
        // failures.
        KandyLog.e(TAG, "unMuteCallFailed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.unMuteCallFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixroto.mobile.api.services.call.CallApplicationListener#unMuteCallSucceed
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void unMuteCallSucceed(CallInterface callInterface) {
        // The state is set before the wrapper's unmute success handler runs.
        KandyLog.d(TAG, "unMuteCallSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.unMuteCallSucceed(callInterface);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * videoStartFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void videoStartFailed(CallInterface callInterface, MobileError error) {

        // Video start answers refresh the call state and then reach the wrapper. Listeners hear
        // about video changes through mediaStatusChanged, not here.
        KandyLog.e(TAG, "videoStartFailed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.videoStartFailed(callInterface, error);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * videoStartSucceed
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void videoStartSucceed(CallInterface callInterface) {

        // Same pattern as videoStartFailed, with the wrapper's success handler.
        KandyLog.d(TAG, "videoStartSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.videoStartSucceed(callInterface);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * videoStopFailed
     * (com.ixroto.mobile.api.services.call.CallInterface,
     * com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void videoStopFailed(CallInterface callInterface, MobileError error) {

        // Video stop failures refresh the state and go to the wrapper; the sticky video flag from
        // mediaStatusChanged is not touched.
        KandyLog.e(TAG, "videoStopFailed: callInterface: " + callInterface + " error: " + error);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.videoStopFailed(callInterface, error);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixroto.mobile.api.services.call.CallApplicationListener#
     * videoStopSucceed
     * (com.ixroto.mobile.api.services.call.CallInterface)
     */
    @Override
    public void videoStopSucceed(CallInterface callInterface) {
        // Same pattern as videoStopFailed, with the wrapper's success handler.
        KandyLog.d(TAG, "videoStopSucceed: callInterface: " + callInterface);

        SpidrCall mActiveCall = this.mActiveCall;
        if (mActiveCall != null) {

            KandyCallState state = SpidrCallStateWrapper.getState(callInterface.getCallState()
                    .getType());

            mActiveCall.setCallState(state);

            mActiveCall.videoStopSucceed(callInterface);

        }

    }

}
