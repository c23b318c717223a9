package com.teltelin.call;

/**
 * Told when this side's video starts and stops being sent.
 */
public interface OutgoingVideoListener {
    void onOutgoingVideoStarted();

    void onOutgoingVideoStopped();
}
