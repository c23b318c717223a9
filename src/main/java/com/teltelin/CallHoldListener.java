package com.teltelin;

/**
 * Told when the remote side puts the call on hold or resumes it.
 */
public interface CallHoldListener {
    void onCallHoldChanged(boolean isOnHold);
}
