package com.ixroto.kandy.api.services.calls;

/**
 * Call progress is reported through onCallStateChanged. States can be skipped: a call may start
 * past INITIAL, and RINGING may never be reported. Handlers should not expect every state, or a
 * fixed order of states.
 */
public enum KandyCallState {
    /**
     * The initial state of a call.
     * Note: under certain conditions of severe network delays a call can start with any other (more progressed) state.
     */
    INITIAL,
    /**
     * A call in dialing state.
     * Note: On non-lab environments this state is not needed to be listened to.
     */
    DIALING,
    /**
     * A call in session progress.
     */
    SESSION_PROGRESS,
    /**
     * The other leg is ringing.
     * Note A: GSM call do not have this notification since GSM ringing is handled internally in the device.
     * Note B: under certain conditions of severe network delays the ringing state may not be notified
     * as result of short lifetime of this state. Under these conditions the client will be get the
     * next relevant state which is {@link #ANSWERING}.
     */
    RINGING,
    /**
     * The other leg is answering.
     * Note: Other leg can be either VoIP or GSM.
     * Note: On non-lab environments this state is not needed to be listened to.
     */
    ANSWERING,
    /**
     * In talking state.
     */
    TALKING,
    /**
     * In terminated state.
     */
    TERMINATED,
    /**
     * Call is on double hold state.
     * This state is used by Kandy Test.
     * In regular real life situations Kandy SDK users and Kandy App users will not use double hold features.
     * In any case this state must be supported.
     * This can happen only on a normal call so it can be in hold it cannot be held. 
     */
    ON_DOUBLE_HOLD,
    /**
     * Set call state to be remotely held
     */
    REMOTELY_HELD,
    /**
     * In talking state with "Local Hold" flag set.
     * In this state the state machine is almost identical to TALKING but only "Local Hold" is set.
     * This state is used by Kandy Test.
     * In regular real life situations Kandy SDK users and Kandy App users will not use separate hold features.
     */
    ON_HOLD
}
