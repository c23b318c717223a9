package com.teltelin.call;

/**
 * Told of every state change of a call it was added to.
 */
public interface CallStateListener {
    void onCallStateChanged(ActiveCall call, CallDirection2 newState);
}
