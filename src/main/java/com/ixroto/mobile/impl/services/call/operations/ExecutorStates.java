package com.ixroto.mobile.impl.services.call.operations;

/**
 * The executor accepts a new operation only in IDLE. Every finish path returns here.
 */
public enum ExecutorStates {
    IDLE, CREATING_OFFER, // state for creating local offer
    SENDING_START_CALL_UPDATE, WAITING_RESPOND_CALL_UPDATE, SETTING_ANSWER, PROCESSING_ROLLBACK,
    CREATING_ANSWER
}
