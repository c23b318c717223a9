package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;

/**
 * The Call Service notification listener interface. An implementation of this interface would be able to
 * receive asynchronous incoming events or notification from the Call Service.
 *
 */
public interface KandyCallServiceNotificationListener {

    /**
     * Received when an incoming call is delivered.
     * Note: Once the incoming call is received, future invites for this call will arrive only as
     * {@link #onCallStateChanged(KandyCallState, IKandyCall)}s.
     * 
     * @param incomingCall
     *            - The {@link IKandyIncomingCall} object representing the incoming call.
     */
    void onIncomingCall(IKandyIncomingCall incomingCall);

    /**
     * This event is raised when notification are needed following call state machine progress.
     * 
     * @param call
     *            the call object that has changed it's state
     * @param callNotification
     *            the new notification that has been changed
     */
    void onCallStateChanged(KandyCallState callNotification, IKandyCall call);
    
    /**
     * Received when GSM incoming call arrive.
     *
     * @param call
     *            - The {@link IKandyCall} object representing the GSM incoming call.
     */
    void onGSMCallIncoming(IKandyCall call);
    
    /**
     * Received when GSM connection has been established.
     *
     * @param call
     *            - The {@link IKandyCall} object representing the GSM call object.
     */
    void onGSMCallConnected(IKandyCall call);
    
    /**
     * Received when GSM call ended.
     *
     * @param call
     *            - The {@link IKandyCall} object representing the GSM call.
     */
    void onGSMCallDisconnected(IKandyCall call);
    
    /**
     * The callback will notify that the video state of the call has been changed and updated.
     * 
     * @param call - call object 
     * @param isReceivingVideo - Indicates if call is receiving video from other party.
     * @param isSendingVideo - Indicates if call is sending video to other party.
     */
    void onVideoStateChanged(IKandyCall call,boolean isReceivingVideo,boolean isSendingVideo);
    
    /**
     * Received when a missed call has been reported.
     * 
     * @param kandyMissedCallMessage - {@link KandyMissedCallMessage} object representing the missed call.
     */
    void onMissedCall(KandyMissedCallMessage kandyMissedCallMessage);
    
    /**
     * Received when a waiting voice mail message received
     * 
     * @param kandyWaitingVoiceMailMessage - {@link KandyWaitingVoiceMailMessage} object representing the waiting voice mail message.
     */
  void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage kandyWaitingVoiceMailMessage);

}
