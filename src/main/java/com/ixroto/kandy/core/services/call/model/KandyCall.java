package com.ixroto.kandy.core.services.call.model;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.core.services.call.api.IKandyCallActivityRecord;
import com.ixroto.kandy.core.services.call.api.IKandyCallParticipant;
import com.ixroto.kandy.core.services.call.api.KandyCallAudioRoute;
import com.ixroto.kandy.core.services.call.api.KandyCallType;
import com.ixroto.kandy.core.services.call.api.KandyIncomingCallAnswerType;
import com.ixroto.kandy.core.services.call.cb.IKandyCallActivityDataRetrievalListener;

import java.util.Date;
import java.util.List;

/**
 * This is the base class for all of the KandyCall
 * This class implements {@link com.ixroto.kandy.api.services.calls.IKandyCall} and {@link com.ixroto.kandy.core.services.call.cb.IKandyCallActivityDataRetrievalListener}
 *
 */
public abstract class KandyCall implements IKandyCall, IKandyCallActivityDataRetrievalListener {

    /**
     * the call activity record for this call.
     */
    protected KandyCallActivityRecord callActivityRecord;

    /**
     * the associated call id.
     */
    protected String callId;

    /**
     * the current call state for this call.
     */
    protected KandyCallState callState;

    /**
     * the call type.
     */
    protected KandyCallType callType;

    /**
     * the callee record.
     */
    protected KandyRecord callee;

    /**
     * the call duration value as long.
     */
    protected long duration;

    /**
     * the call duration value as string.
     */
    protected String durationString;

    /**
     * the call end time.
     */
    protected Date endTime;

    /**
     * the local video view.
     */
    protected KandyView localVideoView;

    /**
     * the remote video view.
     */
    protected KandyView remoteVideoView;

    /**
     * the call start time.
     */
    protected Date startTime;

    /**
     * the call termination reason.
     */
    protected KandyCallTerminationReason terminationReason;

    /**
     * the current via.
     */
    protected String via;

    /**
     * the call's video codec settings.
     */
    protected KandyVideoCodecSetting videoCodecSettings;

    /**
     * the list of other call participants.
     */
    protected List<KandyCallParticipant> participants;

    /**
     * the records of everyone in the call, this side included.
     */
    protected List<KandyRecord> totalKandyRecords;

    /**
     * the call selfParticipant.
     */
    protected IKandyCallParticipant selfParticipant;

    /**
     * the audio route for the call.
     */
    protected KandyCallAudioRoute audioRoute;

    /**
     * the flag whether or not the call was an audio only call.
     */
    protected boolean isAudioOnlyCall;

    /**
     * the flag whether or not the call was started with video.
     */
    protected boolean isCallStartedWithVideo;

    /**
     * the flag whether or not the call was a transfer call.
     */
    protected boolean isCallTransfer;

    /**
     * the flag whether or not the call was a conference call.
     */
    protected boolean isConferenceCall;

    /**
     * the flag whether or not the call was a forwarded call.
     */
    protected boolean isForwarded;

    /**
     * the flag whether or not the call was a incoming call.
     */
    protected boolean isIncomingCall;

    /**
     * the flag whether or not the call was a missed call.
     */
    protected boolean isMissedCall;

    /**
     * the flag whether or not the call was a video call.
     */
    protected boolean isVideoCall;

    /**
     * the camera alternatives for this call.
     */
    protected List<Object> cameraAlternatives;

    /**
     * the incoming call answer type.
     */
    protected KandyIncomingCallAnswerType incomingCallAnswerType;

    /**
     * the default camera for this call.
     */
    protected String defaultCameraForVideo;

    /**
     * This is null until setCallActivityRecord is called. createActivityRecord, from
     * IKandyCallActivityDataRetrievalListener, is left to subclasses.
     */
    @Override
    public IKandyCallActivityRecord getCallActivityRecord() {
        return callActivityRecord;
    }

    @Override
    public String getCallId() {
        return callId;
    }

    /**
     * This is null until setCallState is called. The setter only assigns and notifies no listener.
     */
    @Override
    public KandyCallState getCallState() {
        return callState;
    }

    /**
     * This is null until setCallType is called; UNKNOWN is not a default here.
     */
    @Override
    public KandyCallType getCallType() {
        return callType;
    }

    @Override
    public KandyRecord getCallee() {
        return callee;
    }

    /**
     * This is zero until set. duration and durationString are set separately, and nothing here
     * keeps them, or startTime and endTime, consistent with each other.
     */
    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getDurationString() {
        return durationString;
    }

    /**
     * This returns the same Date object passed to setEndTime, so changing it from outside changes
     * the call's end time. The same holds for getStartTime.
     */
    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public KandyView getLocalVideoView() {
        return localVideoView;
    }

    @Override
    public KandyView getRemoteVideoView() {
        return remoteVideoView;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public KandyCallTerminationReason getTerminationReason() {
        return terminationReason;
    }

    @Override
    public String getVia() {
        return via;
    }

    /**
     * isAudioOnlyCall, isCallStartedWithVideo and isVideoCall are independent flags, all false
     * until set. No setter adjusts the others.
     */
    @Override
    public boolean isAudioOnlyCall() {
        return isAudioOnlyCall;
    }

    @Override
    public boolean isCallStartedWithVideo() {
        return isCallStartedWithVideo;
    }

    @Override
    public boolean isIncomingCall() {
        return isIncomingCall;
    }

    public boolean isVideoCall() {
        return isVideoCall;
    }

    public void setAudioOnlyCall(boolean isAudioOnlyCall) {
        this.isAudioOnlyCall = isAudioOnlyCall;
    }

    public void setAudioRoute(KandyCallAudioRoute audioRoute) {
        this.audioRoute = audioRoute;
    }

    /**
     * This replaces the record without copying any of this call's fields into it. The call's own
     * duration, times and flags stay separate from the record's.
     */
    public void setCallActivityRecord(KandyCallActivityRecord callActivityRecord) {
        this.callActivityRecord = callActivityRecord;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallStartedWithVideo(boolean isCallStartedWithVideo) {
        this.isCallStartedWithVideo = isCallStartedWithVideo;
    }

    public void setCallState(KandyCallState callState) {
        this.callState = callState;
    }

    public void setCallTransfer(boolean isCallTransfer) {
        this.isCallTransfer = isCallTransfer;
    }

    public void setCallType(KandyCallType callType) {
        this.callType = callType;
    }

    /**
     * The callee is stored by reference. The activity record keeps its own calleeRecord, which
     * this setter does not update.
     */
    public void setCallee(KandyRecord callee) {
        this.callee = callee;
    }

    /**
     * The list is kept by reference, not copied, so later changes by the caller show through.
     */
    public void setCameraAlternatives(List<Object> cameraAlternatives) {
        this.cameraAlternatives = cameraAlternatives;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setForwarded(boolean isForwarded) {
        this.isForwarded = isForwarded;
    }

    public void setIncomingCall(boolean isIncomingCall) {
        this.isIncomingCall = isIncomingCall;
    }

    @Override
    public void setLocalVideoView(KandyView localVideoView) {
        this.localVideoView = localVideoView;
    }

    public void setMissedCall(boolean isMissedCall) {
        this.isMissedCall = isMissedCall;
    }

    @Override
    public void setRemoteVideoView(KandyView remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
    }

    public void setSelfParticipant(IKandyCallParticipant selfParticipant) {
        this.selfParticipant = selfParticipant;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTerminationReason(KandyCallTerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public void setVideoCall(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
    }
}
