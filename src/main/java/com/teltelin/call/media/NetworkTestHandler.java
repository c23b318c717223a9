package com.teltelin.call.media;

import com.teltelin.call.AudioCall;

/**
 * Takes a call's incoming audio and runs the in-call network test on it; pausing it mutes the call.
 * Stand-in for the native handler, which can't be had: it keeps its states and carries no media.
 */
public final class NetworkTestHandler {
    private final AudioCall call;
    private NetworkTestConfig config;
    private MediaChannel receiver;
    private boolean running;
    private boolean paused;

    public NetworkTestHandler(AudioCall call) {
        this.call = call;
    }

    public final void setConfig(NetworkTestConfig config) {
        this.config = config;
    }

    public final NetworkTestConfig getConfig() {
        return config;
    }

    public final void setReceiver(MediaChannel receiver) {
        this.receiver = receiver;
    }

    public final void start() {
        running = true;
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isRunning() {
        return running;
    }

    public final void release() {
        running = false;
        receiver = null;
    }

    @Override
    public final String toString() {
        return "NetworkTestHandler [call=" + call.getCallId() + ", receiver=" + receiver + ", running=" + running + ", paused=" + paused + "]";
    }
}
