/*
 * Keeps the voice engine's lifecycle flags for one call: prepare, then start, then the recorder,
 * with release clearing them. start and startAudioRecorder throw IllegalStateException when called
 * out of that order. Recorder restarts, from a Bluetooth or speaker change, run only while
 * recording. The two streams hold just a consumer object, dropped on release.
 */
package com.teltelin.call;

import com.teltelin.audio.AudioCodecSelector;

/**
 * Stand-in for the native voice engine (codecs, recorder and player), which can't be had. It keeps
 * the engine's states so the call runs through them, and carries no media.
 */
public final class MediaEngine {

    /** One direction of audio and who it is handed to. */
    public static final class Stream {
        /**
         * Held as a plain Object; the stream only stores and returns it.
         */
        private Object consumer;

        public final void setConsumer(Object consumer) {
            this.consumer = consumer;
        }

        public final Object getConsumer() {
            return consumer;
        }
    }

    private final AudioCall call;
    private final Stream incomingStream = new Stream();
    private final Stream outgoingStream = new Stream();
    private boolean prepared;
    private boolean started;
    private boolean recording;
    private boolean speakerphoneOn;
    private boolean inConversation;

    public MediaEngine(AudioCall call, AudioCodecSelector codecSelector) {
        // codecSelector is not kept; toString reads the codec mode from the call instead.
        this.call = call;
    }

    public final void prepare() {
        prepared = true;
    }

    /** Starting needs prepare first. */
    public final void start() {
        if (!prepared) {
            throw new IllegalStateException("MediaEngine: start before prepare");
        }
        started = true;
    }

    public final void onConversationStarted() {
        inConversation = true;
    }

    /** The recorder records only while the engine is started. */
    public final void startAudioRecorder() {
        if (!started) {
            throw new IllegalStateException("MediaEngine: recorder started before the engine");
        }
        recording = true;
    }

    public final void stopAudioRecorder() {
        recording = false;
    }

    public final void restartRecorder() {
        // Not recording means nothing happens, so a restart never turns the recorder on. recording
        // is set only after started and release clears both, so the inner start cannot throw here.
        if (recording) {
            stopAudioRecorder();
            startAudioRecorder();
        }
    }

    /**
     * Same as restartRecorder: a no-op when the recorder is off.
     */
    public final void beforeSpeakerChange() {
        restartRecorder();
    }

    public final void setSpeakerphoneOn(boolean on) {
        // Only stores the flag; no route changes here.
        speakerphoneOn = on;
    }

    /**
     * Returns to the freshly built state except speakerphoneOn, which keeps its value; a new cycle
     * needs prepare again before start.
     */
    public final void release() {
        recording = false;
        started = false;
        prepared = false;
        inConversation = false;
        incomingStream.setConsumer(null);
        outgoingStream.setConsumer(null);
    }

    public final Stream getIncomingStream() {
        return incomingStream;
    }

    public final Stream getOutgoingStream() {
        return outgoingStream;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isRecording() {
        return recording;
    }

    public final boolean isInConversation() {
        return inConversation;
    }

    public final boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    @Override
    public final String toString() {
        // Reads the call's id and codec mode on each call, so it shows the current codec.
        return "MediaEngine [call=" + call.getCallId() + ", codec=" + call.getCodecMode() + ", started=" + started + ", recording=" + recording + "]";
    }
}
