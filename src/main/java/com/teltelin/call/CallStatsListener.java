package com.teltelin.call;

/**
 * Told of a call's media statistics.
 */
public interface CallStatsListener {
    void onStatsUpdated(int packetLossPercent, int jitterMs);
}
