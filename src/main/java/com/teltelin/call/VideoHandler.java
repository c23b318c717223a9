package com.teltelin.call;

import android.os.Handler;

/**
 * Stand-in for the native video engine's display side, which can't be had: it shows video while
 * the video feature has a remote stream, and carries no media.
 */
public final class VideoHandler implements VideoDisplay {
    private final AudioCall call;
    private Handler eventDispatcher;

    public VideoHandler(AudioCall call) {
        this.call = call;
    }

    public final void setEventDispatcher(Handler eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    public final AudioCall getCall() {
        return call;
    }

    public final Handler getEventDispatcher() {
        return eventDispatcher;
    }

    @Override
    public final boolean isVideoVisible() {
        VideoFeature feature = call.getVideoFeature();
        return feature != null && feature.isReceiving();
    }
}
