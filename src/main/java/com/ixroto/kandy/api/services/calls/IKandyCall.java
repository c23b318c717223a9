package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.core.services.call.api.IKandyCallActivityRecord;
import com.ixroto.kandy.core.services.call.api.KandyCallType;

import java.util.Date;

/**
 * Kandy Call object. This object represents an ongoing call and allows end-users to utilize ongoing call
 * operations such as hangup, hold, mute and more.
 * 
 */
public interface IKandyCall {

    /**
     * Get unified call ID for this call.
     * 
     * @return unified call ID for this call.
     */
    String getCallId();

    /**
     * Mute the call. After successfully muted, the {@link KandyCallServiceNotificationListener#onCallStateChanged} would be called.
     * 
     * @param kandyCallResponseListener - {@link KandyCallResponseListener} will be notified asynchronously about success / failure.
     */
    void mute(KandyCallResponseListener kandyCallResponseListener);

    /**
     * Unmute the call. After successfully unmuted, the {@link KandyCallServiceNotificationListener#onCallStateChanged} would be called.
     * 
     * @param kandyCallResponseListener - {@link KandyCallResponseListener} will be notified asynchronously about success / failure.
     */
    void unmute(KandyCallResponseListener kandyCallResponseListener);

    /**
     * Start video sharing. After successful start sharing, the {@link KandyCallServiceNotificationListener#onCallStateChanged} would be
     * called.
     * 
     * @param kandyCallResponseListener - {@link KandyCallResponseListener} will be notified asynchronously about success / failure.
     */
    void startVideoSharing(KandyCallResponseListener kandyCallResponseListener);

    /**
     * Stop video sharing. After successful stopped sharing, the {@link KandyCallServiceNotificationListener#onCallStateChanged} would be
     * called.
     * 
     * @param kandyCallResponseListener - {@link KandyCallResponseListener} will be notified asynchronously about success / failure.
     */
    void stopVideoSharing(KandyCallResponseListener kandyCallResponseListener);

    /**
     * Holds the call. After successfully held, the {@link KandyCallServiceNotificationListener#onCallStateChanged} would be called.
     * 
     * @param kandyCallResponseListener - {@link KandyCallResponseListener} will be notified asynchronously about success / failure.
     */
    void hold(KandyCallResponseListener kandyCallResponseListener);

    /**
     * Un-hold the call - resume the call that was placed to hold. After successfully resumed, the
     * {@link KandyCallServiceNotificationListener#onCallStateChanged} would be called.
     * 
     * @param kandyCallResponseListener - {@link KandyCallResponseListener} will be notified asynchronously about success / failure.
     */
    void unhold(KandyCallResponseListener kandyCallResponseListener);

    /**
     * Hangup the call. After successfully hangup, the {@link KandyCallServiceNotificationListener#onCallStateChanged} would be called.
     * 
     * @param kandyCallResponseListener - {@link KandyCallResponseListener} will be notified asynchronously about success / failure.
     */
    void hangup(KandyCallResponseListener kandyCallResponseListener);

    /**
     * This method transfers the call to a particular transfer number such as a PSTN number.
     * The result of transfer operation will be delivered to supplied kandyCallResponseListener.
     * 
     * In case of VoIP video call, the user is responsible to initialize the video view relevant for remote party video using
     * {@link KandyCallServiceNotificationListener#onVideoStateChanged(IKandyCall, boolean, boolean)} that will be raised
     * when the remote party accepts the incoming video call invite, regardless of whether remote party intends to send video in the
     * media stream.
     * 
     * @param kandyCallResponseListener
     *            to handle asynchronous result on transfer,
     * @param numberToCall
     *            is the number for the PSTN leg to be dialed by Kandy Server.
     * 
     */
    void transfer(String numberToCall, KandyCallResponseListener kandyCallResponseListener);

    /**
     * Sets the view to be used for local video.
     * 
     * @param localVideoView the local video view
     */
    void setLocalVideoView(KandyView localVideoView);

    /**
     * Gets the {@link KandyView} used as the local view. Note that the Window that this view belongs to must be visible in order to be used.
     * 
     * @return the local view
     */
    KandyView getLocalVideoView();

    /**
     * Sets the view to be used for remote video.
     * 
     * @param remoteVideoView the remote video view
     */
    void setRemoteVideoView(KandyView remoteVideoView);

    /**
     * Gets the {@link KandyView} used as the remote view. Note that the Window that this view belongs to must be visible in order to be used.
     * 
     * @return the remote view
     */
    KandyView getRemoteVideoView();

    /**
     * Get the termination reason of an ended call.
     * 
     * @return Call termination reason if exists, otherwise null will be returned.
     */
    KandyCallTerminationReason getTerminationReason();

    /**
     * Returns whether video is being sent to the other party.
     * 
     * @return true if video is being sent to the other party, false otherwise
     */
    boolean isSendingVideo();

    /**
     * Returns whether video is being received from the other party.
     * 
     * @return true if video is being received to the other party, false otherwise
     */
    boolean isReceivingVideo();

    /**
     * Returns whether we can receive video from the other party.
     * Client should call this function before sending video request to the other party.
     * 
     * @return true if video can be received from the other party, false otherwise
     */
    boolean canReceiveVideo();

    /**
     * Get the ISO-8601 formatted string for the call duration.
     * 
     * @return the duration (in seconds as string) of a call. For unpicked calls (e.g. missed call) this is 0 (zero).
     */
    String getDurationString();

    /**
     * Get the Date and time object for the time that this call entry was created. For outgoing calls this would be the time that
     * start and for incoming calls this would be the time that the call was first received.
     * 
     * @return time of the creation of this call
     */
    Date getStartTime();

    /**
     * The type of the call. A call can be Voip, Gsm, etc.
     * 
     * @return the type of the call
     */
    KandyCallType getCallType();

    /**
     * Get the state of the call. Note that the exact meaning of being talking or in a VoIP/Video call so this is a
     * rough value that does not represent the states of the underlying multimedia transport layers.
     * 
     * @return the state of call
     */
    KandyCallState getCallState();

    /**
     * Returns true if this call has been placed to hold.
     * 
     * @return true if call is placed on hold.
     */
    boolean isOnHold();

    /**
     * Returns true if the call has been muted.
     * 
     * @return true if the call has been muted.
     */
    boolean isMute();

    /**
     * Returns whether the other party of the call is on hold.
     * 
     * @return true if the other party of the call is on hold.
     */
    boolean isOtherParticipantOnHold();

    /**
     * Get the duration of the call in milliseconds. For unpicked calls (e.g. missed call) this is 0 (zero).
     * 
     * @return the duration of the call
     */
    long getDuration();

    /**
     * Get the Date and time object for the time that this call entry was modified or updated. For picked calls, this is the time of
     * termination of the call whether it is normal or abnormal.
     * For unpicked calls such as missed or rejected, this is equal to startTime
     * 
     * @return for call, the end time
     */
    Date getEndTime();

    /**
     * The username (or DID) component of the address, that is the actual phone number for a DID.
     * 
     * @return the callee of the call
     */
    KandyRecord getCallee();

    /**
     * A value indicating whether this call is an incoming call.
     * 
     * @return true if this call is an incoming call (e.g. represents an incoming call from another party),
     *         returns false if this represents an outgoing call.
     */
    boolean isIncomingCall();

    /**
     * Get the number of the call via.
     * 
     * @return number of the call via.
     */
    String getVia();

    /**
     * Returns whether the call started with video.
     * 
     * @return True if call started with video; false otherwise.
     */
    boolean isCallStartedWithVideo();

    /**
     * Returns whether the call is an audio-only call. An audio-only call is one that started with video sending/receiving
     * disabled and that has not enabled video since then.
     * 
     * @return True if an audio-only call; false otherwise.
     */
    boolean isAudioOnlyCall();

    /**
     * Switches the camera currently used for video during a call.
     * 
     * @param cameraInfo - information about the camera
     */
    void switchCamera(KandyCameraInfo cameraInfo);

    /**
     * Get the camera currently being used in the call.
     * Note that during a call, the user can change from the front camera to the rear camera, and vice versa.
     * 
     * @return Information about the camera being used in the call
     */
    KandyCameraInfo getCameraForVideo();

    /**
     * Retrieves the call activity record that is associated with this call.
     * 
     * @return call activity
     */
    IKandyCallActivityRecord getCallActivityRecord();

    /**
     * Sends a DTMF tone.
     * 
     * @param toneChar
     *                     the DTMF tone to be sent.
     */
    void sendDTMF(char toneChar);

}
