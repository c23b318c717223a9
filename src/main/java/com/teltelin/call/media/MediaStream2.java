package com.teltelin.call.media;

import com.teltelin.call.AudioCall;
import com.teltelin.call.StatisticsReporter;

/**
 * The outgoing audio of a call, sent on a channel's sender. Stand-in for the native media stream,
 * which can't be had: it keeps its state and carries no media.
 */
public final class MediaStream2 {
    private final AudioCall call;
    private final MediaChannel sender;
    private NetworkTestConfig config;
    private StatisticsReporter statisticsReporter;
    private boolean open;

    public MediaStream2(AudioCall call, MediaChannel sender) {
        this.call = call;
        this.sender = sender;
    }

    public final void setConfig(NetworkTestConfig config) {
        this.config = config;
    }

    public final void setStatisticsReporter(StatisticsReporter reporter) {
        this.statisticsReporter = reporter;
    }

    public final void start() {
        open = true;
    }

    public final void close() {
        open = false;
        statisticsReporter = null;
    }

    public final boolean isOpen() {
        return open;
    }

    @Override
    public final String toString() {
        return "MediaStream2 [call=" + call.getCallId() + ", sender=" + sender.getName() + ", open=" + open + "]";
    }
}
