package com.teltelin.call;

/**
 * Receives the frames of a video stream.
 */
public interface VideoSink<T> {
    void onFrame(T frame);
}
