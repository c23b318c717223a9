package com.ixroto.mobile.api.services.call;

import java.util.Map;

/**
 * 
 * This interface represents the out going call. This service is responsible for
 * all the calls valid for the out going calls.
 *
 */
public interface OutgoingCallInterface extends CallInterface {

    /**
     * Method to establish a call either audio only or audio in conjunction with video.
     *
     * @param withVideo enables audio and video to be opened.
     */
    public void establishCall(boolean withVideo);

    /**
     * Method to establish a call either audio only or audio in conjunction with video
     * with SIP Headers.
     *
     * @param withVideo enables audio and video to be opened.
     * @param sipHeaders headers to be set on SIP INVITE.
     */
    public void establishCall(boolean withVideo, Map<String, String> sipHeaders);

    /**
     * Method to establish an audio call.
     */
    public void establishAudioCall();

    /**
     * Method to establish an audio call with SIP Headers.
     *
     * @param sipHeaders headers to be set on SIP INVITE.
     */
    public void establishAudioCall(Map<String, String> sipHeaders);

}
