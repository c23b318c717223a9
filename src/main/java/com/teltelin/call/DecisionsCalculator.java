package com.teltelin.call;

import com.teltelin.call.media.MediaChannel;

/**
 * Weighs the sent media to adapt the call. Stand-in for the native calculator, which can't be had:
 * it keeps the channel it watches and carries no media.
 */
public final class DecisionsCalculator {
    private MediaChannel sender;

    public final void start(MediaChannel sender) {
        this.sender = sender;
    }

    public final void stop() {
        sender = null;
    }

    public final boolean isRunning() {
        return sender != null;
    }
}
