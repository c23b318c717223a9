package com.teltelin.call;

/**
 * Tells a video call's screen when the audio delay grows past what video can keep up with. The
 * delay is measured by the native media engine, which can't be had, so the listener is kept and
 * never told.
 */
public final class CallQualityMonitor {
    private VideoEventsListener listener;

    public final void setListener(VideoEventsListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        listener = null;
    }

    public final VideoEventsListener getListener() {
        return listener;
    }
}
