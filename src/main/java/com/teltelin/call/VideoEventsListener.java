package com.teltelin.call;

/**
 * Told when the audio delay of a video call exceeds what video can keep up with.
 */
public interface VideoEventsListener {
    void onAudioDelayExceedThreshold();
}
