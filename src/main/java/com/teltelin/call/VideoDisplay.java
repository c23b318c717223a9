package com.teltelin.call;

/**
 * Tells whether a call shows video.
 */
public interface VideoDisplay {
    boolean isVideoVisible();
}
