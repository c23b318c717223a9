package com.teltelin.call;

/**
 * Told when a call's video starts and stops.
 */
public interface VideoStateListener {
    void onVideoStart();

    void onVideoStop();
}
