package com.ixroto.kandy.core.services.call.api;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;
import com.ixroto.kandy.core.services.call.cb.CallForwardAckResponseListener;

/**
 * This is the interface for the KandyCallService.
 * This interface extends {@link IKandyRestAPI}.
 *
 */
public interface IKandyCallCoreService extends IKandyRestAPI{

    /**
     * Check if there are active call right now.
     * @return True if in call, false otherwise.
     */
    boolean isInCall();

    /**
     * Check if there are active GSM call.
     * @return True if there are active GSM call, false otherwise.
     */
    public boolean isInGSMCall();

    /**
     * Get the active call in session this might be null when there will be no active call.
     * @return {@link IKandyCall} which will represent the active call or null if there aren't active call.
     */
    public IKandyCall getActiveCall();

    /**
     * Get the call setting.
     * @return {@link KandyCallSettings}, the call settings.
     */
    public KandyCallSettings getSettings();

    /**
     * Rotate the video to the new position according to the given {@link KandyVideoCallImageOrientation}.
     * @param screenOrientation - the rotate camera orientation.
     */
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation screenOrientation);

    /**
     * Register to active call state changed event.
     * @param callServiceListener - The relevant call service listener.
     */
    public void registerServiceNotificationsListener(KandyCallServiceNotificationListener callServiceListener);

    /**
     * Unregister from active call state changed events.
     * @param callServiceListener - The relevant call service listener.
     */
    public void unregisterServiceNotificationsListener(KandyCallServiceNotificationListener callServiceListener);

    /**
     *  Creates VoIP OUT call
     * @param callee - The callee {@link KandyRecord}
     * @param via - the calling via.
     * @param callOptions - Call options {@link KandyOutgoingPSTNCallOptions}
     * @return - A {@link IKandyOutgoingCall} containing the current call information
     */
    public IKandyOutgoingCall createOutCall(KandyRecord callee, String via, KandyOutgoingPSTNCallOptions callOptions);

    /**
     * Creates SIP to VoIP OUT call
     * @param activeUser - The relevant {@link KandyRecord}
     * @return - A {@link IKandyOutgoingCall} containing the current call information
     */
    public IKandyOutgoingCall createSIPCall(KandyRecord activeUser);

    /**
     * Creates SIP to SIP_TRUNK OUT call
     * @param calleeRecord - The callee {@link KandyRecord}
     * @param activeUserRecord - The relevant {@link KandyRecord}
     * @return - A {@link IKandyOutgoingCall} containing the current call information
     */
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord calleeRecord, KandyRecord activeUserRecord);

    /**
     * Creates GSM call
     * @param activeUser - The relevant {@link KandyRecord}
     * @return - A {@link IKandyOutgoingCall} containing the current call information
     */
    public IKandyOutgoingCall createGSMCall(KandyRecord activeUser);

    /**
     * Creates Test Call
     * @return - A {@link IKandyOutgoingCall} containing the current call information
     */
    public IKandyOutgoingCall createTestCall();

    /**
     * Creates VoIP Call
     * @param caller - The relevant {@link KandyRecord}
     * @param callee - The relevant {@link KandyRecord}
     * @param callOptions - CallOptions contain options relevant to the call to be established, e.g. Video
     * @return - A {@link IKandyOutgoingCall} containing the current call information
     */
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions callOptions);

    /**
     * Allows for the association of a DID with a userName
     * @param did - the DID to associate
     * @param associateDIDCompletionHandler - according to {@link KandyResponseListener}.
     */
    public void associateDID(String did, KandyResponseListener associateDIDCompletionHandler);

    /**
     * Disassociates a DID that has previously been associated with the compatible userName.
     * @param did - the DID to disassociate
     * @param disassociateDIDCompletionHandler - the completion handler object which can handle the success/failure scenarios.
     */
    public void disassociateDID(String did, KandyResponseListener disassociateDIDCompletionHandler);

    /**
     * Acks the given call id as forwarded.
     * @param callId - the call id to ack the forwarded to.
     * @param kandyCallForwardAckResponseHandler - the
     * call forward response listener of the call.
     */
    public void forwardAck(String callId, CallForwardAckResponseListener kandyCallForwardAckResponseHandler);


}
