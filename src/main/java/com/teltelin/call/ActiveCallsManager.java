package com.teltelin.call;

/**
 * Hands the media statistics of the calls to a listener. The statistics come from the native media
 * engine, which can't be had, so the listener is kept and none arrive.
 */
public final class ActiveCallsManager {
    private CallStatsListener statsListener;

    /** Null clears it. */
    public final void setStatsListener(CallStatsListener listener) {
        statsListener = listener;
    }

    public final CallStatsListener getStatsListener() {
        return statsListener;
    }
}
