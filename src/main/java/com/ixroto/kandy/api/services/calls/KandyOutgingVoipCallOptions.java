package com.ixroto.kandy.api.services.calls;

/**
 * Video choice passed to createVoipCall. START_CALL_WITHOUT_VIDEO still accepts a video offer from
 * the other party, while AUDIO_ONLY_CALL rejects one. Neither starts with video.
 */
public enum KandyOutgingVoipCallOptions {
    /**
     * Indicates that a video exchange should NOT be initialized as part of the call initiation flow. However if the other party 
     * sends a "add video session" it will be auto accepted (if the route-id is enabled and accepted).
     * <br> Note that associated calls created with this option are forced to start with video invitiation disabled and thus 
     * the call is managed during all life time as Audio call.
     */
    START_CALL_WITHOUT_VIDEO,
    /**
     * Indicates that a video exchange should be initialized as part of the call initiation flow.
     * A VoIP call created with this option will start with video sharing session.
     */
    START_CALL_WITH_VIDEO,
    /**
     * Indicates that a VoIP call should be created with an audio only (no video). 
     * Requesting for to send or receive video from remote party will be automatically rejected by this SDK. 
     * <br><b>NOTE</b>: If later the call session is updated to contain a video channel the 
     * associated call is not considered as audio only call.
     */
    AUDIO_ONLY_CALL,
}
