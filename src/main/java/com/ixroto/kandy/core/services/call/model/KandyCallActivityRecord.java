package com.ixroto.kandy.core.services.call.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.services.call.api.IKandyCallActivityRecord;
import com.ixroto.kandy.core.services.call.api.KandyCallType;

import java.util.Date;
import java.util.List;

/**
 * This is the implementation of the IKandyCallActivityRecord.
 *
 */
public class KandyCallActivityRecord implements IKandyCallActivityRecord {

    /**
     * the callee record.
     */
    private KandyRecord calleeRecord;

    /**
     * the call duration value as long.
     */
    private long duration;

    /**
     * the call duration value as string.
     */
    private String durationString;

    /**
     * the call end time.
     */
    private Date endTime;

    /**
     * the flag whether this is a forwarded call.
     */
    private boolean isForwarded;

    /**
     * the flag whether this is incoming call that the device got.
     */
    private boolean isIncomingCall;

    /**
     * the flag whether this is a missed call.
     */
    private boolean isMissed;

    /**
     * the flag whether or not this call started with video.
     */
    private boolean isStartedWithVideo;

    /**
     * the flag whether this is a transferred call.
     */
    private boolean isTransferred;

    /**
     * the flag whether this call is a video call.
     */
    private boolean isVideoCall;

    /**
     * the call start time.
     */
    private Date startTime;

    /**
     * the via.
     */
    private String via;

    /**
     * the list of the kandy records which was in this kandyCallActivityRecord.
     */
    private List<KandyRecord> totalKandyRecords;

    /**
     * the flag whether or not the call was an audio only call.
     */
    protected boolean isAudioOnlyCall;

    /**
     * the call type enum.
     */
    private KandyCallType type;


    /**
     * Fields are plain values set one by one, and nothing here derives or checks them. A record
     * may be partly filled, with null or false for anything not set.
     */
    @Override
    public KandyRecord getCalleeRecord() {
        return calleeRecord;
    }

    /**
     * Get the call duration as long number.
     * @return the call duration.
     */
    public long getDuration() {
        // This is zero until setDuration. It is not computed from startTime and endTime, and
        // durationString is stored separately, so both must be set together to agree.
        return duration;
    }

    /**
     * Get the call duration as string.
     * @return the call duration as string.
     */
    public String getDurationString() {
        return durationString;
    }

    @Override
    public Date getEndTime() {
        // This is the same Date object passed to setEndTime, not a copy.
        return endTime;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public List<KandyRecord> getTotalKandyRecords() {
        // This returns the stored list itself, or null if never set. Callers that change it change
        // the record.
        return totalKandyRecords;
    }

    @Override
    public KandyCallType getType() {
        return type;
    }

    @Override
    public String getVia() {
        return via;
    }

    @Override
    public boolean isAudioOnlyCall() {
        return isAudioOnlyCall;
    }

    /**
     * Check if the call was forwarded to end the call to this device.
     * @return if this call was a forwarded call.
     */
    public boolean isForwarded() {
        // This is not part of IKandyCallActivityRecord. It is reachable only through this concrete
        // type, as are isTransferred and the duration getters.
        return isForwarded;
    }

    @Override
    public boolean isIncomingCall() {
        return isIncomingCall;
    }

    @Override
    public boolean isMissed() {
        return isMissed;
    }

    @Override
    public boolean isStartedWithVideo() {
        return isStartedWithVideo;
    }

    /**
     * Check if the call was transferred.
     * @return if this call was a transferred call.
     */
    public boolean isTransferred() {
        return isTransferred;
    }

    @Override
    public boolean isVideoCall() {
        return isVideoCall;
    }

    public void setAudioOnlyCall(boolean isAudioOnlyCall) {
        this.isAudioOnlyCall = isAudioOnlyCall;
    }

    public void setCalleeRecord(KandyRecord calleeRecord) {
        this.calleeRecord = calleeRecord;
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

    public void setMissed(boolean isMissed) {
        this.isMissed = isMissed;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStartedWithVideo(boolean isStartedWithVideo) {
        this.isStartedWithVideo = isStartedWithVideo;
    }

    public void setTotalKandyRecords(List<KandyRecord> totalKandyRecords) {
        this.totalKandyRecords = totalKandyRecords;
    }

    public void setTransferred(boolean isTransferred) {
        this.isTransferred = isTransferred;
    }

    public void setType(KandyCallType type) {
        this.type = type;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public void setVideoCall(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
    }


    @Override
    public String toString() {
        // This lists all fifteen fields, so a new field must be added here to appear in the
        // output. Null fields print as null.
        return "KandyCallActivityRecord [totalKandyRecords=" + totalKandyRecords
                + ", calleeRecord=" + calleeRecord + ", type=" + type + ", startTime="
                + startTime + ", endTime=" + endTime + ", duration=" + duration + ", durationString="
                + durationString + ", via=" + via + ", isStartedWithVideo=" + isStartedWithVideo
                + ", isAudioOnlyCall=" + isAudioOnlyCall + ", isIncomingCall=" + isIncomingCall
                + ", isMissed=" + isMissed + ", isForwarded=" + isForwarded + ", isTransferred="
                + isTransferred + ", isVideoCall=" + isVideoCall + "]";
    }

}
