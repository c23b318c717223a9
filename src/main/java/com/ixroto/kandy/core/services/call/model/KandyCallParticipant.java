package com.ixroto.kandy.core.services.call.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.services.call.api.IKandyCallParticipant;

/**
 * This class implements the interface {@link com.ixroto.kandy.core.services.call.api.IKandyCallParticipant}
 * This class models the Kandy call participant.
 *
 */
public abstract class KandyCallParticipant implements IKandyCallParticipant {

    /**
     * Flag indicating if the participant is an admin or a member.
     */
    private boolean isAdmin;

    /**
     * Flag indicating if the participant's audio is mute.
     */
    private boolean isAudioMute;

    /**
     * Flag indicating if the participant's video is currently displayed.
     */
    private boolean isDisplayingVideo;

    /**
     * Flag indicating if the participant is movable.
     */
    private boolean isMovable;

    /**
     * Flag indicating if the participant's call is on hold.
     */
    private boolean isOnHold;

    /**
     * Flag indicating if the participant's video is paused.
     */
    private boolean isVideoPaused;

    /**
     * the participant record {@link KandyRecord}.
     */
    private KandyRecord record;

    /**
     * The parameterized constructor.<br>
     * Will set the associated participant record.
     * @param record the {@link KandyRecord} to build the participant upon.
     */
    public KandyCallParticipant(KandyRecord record) {
        // Only the record is set, and every flag starts false. A new participant is therefore a
        // member, unmuted, not on hold, not movable, not showing video and not paused.
        // getLocationForScreenOrientation is left to subclasses.
        this.record = record;
    }

    @Override
    public KandyRecord getRecord() {
        return record;
    }

    @Override
    public boolean isAdmin() {
        return isAdmin;
    }

    @Override
    public boolean isAudioMute() {
        return isAudioMute;
    }

    @Override
    public boolean isDisplayingVideo() {
        return isDisplayingVideo;
    }

    @Override
    public boolean isMovable() {
        return isMovable;
    }

    @Override
    public boolean isOnHold() {
        return isOnHold;
    }

    @Override
    public boolean isVideoPaused() {
        return isVideoPaused;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setAudioMute(boolean isAudioMute) {
        this.isAudioMute = isAudioMute;
    }

    public void setDisplayingVideo(boolean isDisplayingVideo) {
        this.isDisplayingVideo = isDisplayingVideo;
    }

    public void setMovable(boolean isMovable) {
        this.isMovable = isMovable;
    }

    public void setOnHold(boolean isOnHold) {
        this.isOnHold = isOnHold;
    }

    public void setRecord(KandyRecord record) {
        // This replaces the record after construction. Null is accepted, and getRecord then
        // returns null.
        this.record = record;
    }

    public void setVideoPaused(boolean isVideoPaused) {
        this.isVideoPaused = isVideoPaused;
    }
}
