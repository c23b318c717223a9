package com.teltelin.call;

/**
 * State of an active call: INACTIVE until activated, then DIALING (outgoing) or INCOMING
 * (ringing here), IN_PROGRESS once the conversation starts, and TERMINATED at the end.
 */
public enum CallDirection2 {
    INACTIVE,
    DIALING,
    INCOMING,
    IN_PROGRESS,
    TERMINATED
}
