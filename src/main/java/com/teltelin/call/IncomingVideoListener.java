package com.teltelin.call;

/**
 * Told when the remote side's video starts and stops.
 */
public interface IncomingVideoListener {
    void onIncomingVideoStarted();

    void onIncomingVideoStopped();
}
