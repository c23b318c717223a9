package com.teltelin.call;

/**
 * Sending of a call's own video, over its video feature.
 */
public final class VideoManager {
    private final VideoFeature feature;

    public VideoManager(VideoFeature feature) {
        this.feature = feature;
    }

    public final void startSendingVideo() {
        feature.startCapture();
    }

    public final boolean isSendingVideo() {
        return feature.isCapturing();
    }
}
