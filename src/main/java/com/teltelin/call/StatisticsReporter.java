package com.teltelin.call;

import com.teltelin.call.media.MediaChannel;

/**
 * Counts a call's received media. Stand-in for the native statistics, which can't be had: no media
 * arrives, so it keeps only what it reports on.
 */
public final class StatisticsReporter {
    private MediaChannel receiver;
    private AudioCall call;

    public final void reset() {
        receiver = null;
        call = null;
    }

    public final void start(MediaChannel receiver, AudioCall call) {
        this.receiver = receiver;
        this.call = call;
    }

    public final boolean isReporting() {
        return receiver != null && call != null;
    }
}
