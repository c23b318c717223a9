package com.ixroto.kandy.core.services.call.api;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.Date;
import java.util.List;

/**
 * This is the interface for the KandyCallActivityRecord.
 *
 */
public interface IKandyCallActivityRecord {

    /**
     * Get the callee record.
     * @return the KandyRecord that has been use when create the call.
     */
    public KandyRecord getCalleeRecord();

    /**
     * Get the end time of this call activity.
     * @return the time when the call was ended.
     */
    public Date getEndTime();

    /**
     * Get the start time of this call activity.
     * @return the time when the call has been started.
     */
    public Date getStartTime();

    /**
     * Get the total kandy records which was in this call activity.
     * @return the kandy records which was in this call activity.
     */
    public List<KandyRecord> getTotalKandyRecords();

    /**
     * Get the call type.
     * @return the type of the call {@link KandyCallType}
     */
    public KandyCallType getType();

    /**
     * Get the via for this call activity.
     * @return number which use to relay the call to the current userName.
     */
    public String getVia();

    /**
     * Check if this call started only as audio.
     * @return True if call started as audio only, False if this is a video call.
     */
    public boolean isAudioOnlyCall();

    /**
     * Check if this call is incoming call that the device got and not the device itself opened.
     * @return True if this is incoming call, false otherwise.
     */
    public boolean isIncomingCall();

    /**
     * Check if this call activity a missed call.
     * @return True if this is a missed call, false otherwise.
     */
    public boolean isMissed();

    /**
     * Check if this call started with video.
     * @return True if this call started as video, false otherwise.
     */
    public boolean isStartedWithVideo();

    /**
     * Check if this call is video call.
     * @return True if this is a video call, false otherwise.
     */
    public boolean isVideoCall();
}
