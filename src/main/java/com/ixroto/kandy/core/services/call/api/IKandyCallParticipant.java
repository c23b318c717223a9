package com.ixroto.kandy.core.services.call.api;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;

/**
 * This is the interface for the KandyCallParticipant
 *
 */
public interface IKandyCallParticipant {


    /**
     * Get the location for the given screen orientation.
     * @param callTypeScreenOrientation the required screen orientation.
     */
    public void getLocationForScreenOrientation (KandyVideoCallImageOrientation callTypeScreenOrientation);


    /**
     * Get the method of determining whether participant is an admin.
     * @return Whether or not participant is an admin, if true then admin, if false then member.
     */
    public boolean isAdmin();


    /**
     * Get the method for determining the audio status of a participant.
     * @return Whether or not participant's audio status ,if audio mute return true, or if unmute return false.
     */
    public boolean isAudioMute ();


    /**
     * Get the method for determining whether a participant's video is being displayed.
     * @return Whether or not participant's video is being displayed.
     */
    public boolean isDisplayingVideo ();

    /**
     * Get the method for determining whether a participant is movable.
     * @return Whether or not participant is movable.
     */
    public boolean isMovable ();

    /**
     * Get the method for determining whether a participant is on hold.
     * @return Whether or not participant is  on hold.
     */
    public boolean isOnHold();

    /**
     * Get the method for determining whether a participant's video is Paused.
     * @return "true" if the participant's video is paused, "false" otherwise.
     */
    public boolean isVideoPaused();

    /**
     * Get the method for determining the participant's record.
     * @return KandyRecord, the participant record.
     */
    public KandyRecord getRecord();

}
