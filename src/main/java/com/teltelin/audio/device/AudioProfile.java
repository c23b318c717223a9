/*
 * Holds how a device's audio is driven in a call: the AudioManager modes for the earpiece and
 * speaker routes, the stream type, and three behaviour flags. Every field is set once in the
 * constructor and only read through getters. The ints are stored as given, without any check.
 */
package com.teltelin.audio.device;

/**
 * How a device's audio is driven in a call: the modes for earpiece and speaker, the stream, and its
 * quirks.
 */
public final class AudioProfile {
    private final int inCallMode;
    private final int speakerMode;
    private final int streamType;
    private final boolean speakerForced;
    private final boolean customModes;
    private final boolean restartsRecorder;

    /**
     * The arguments are positional and three of them are booleans. For example, AudioProfiles
     * passes (MODE_IN_COMMUNICATION, MODE_IN_COMMUNICATION, STREAM_VOICE_CALL, speakerOnly, true,
     * false).
     */
    public AudioProfile(int inCallMode, int speakerMode, int streamType, boolean speakerForced, boolean customModes, boolean restartsRecorder) {
        this.inCallMode = inCallMode;
        this.speakerMode = speakerMode;
        this.streamType = streamType;
        this.speakerForced = speakerForced;
        this.customModes = customModes;
        this.restartsRecorder = restartsRecorder;
    }

    public final int getInCallMode() {
        return inCallMode;
    }

    public final int getSpeakerMode() {
        return speakerMode;
    }

    public final int getStreamType() {
        return streamType;
    }

    public final boolean isSpeakerForced() {
        return speakerForced;
    }

    public final boolean usesCustomModes() {
        return customModes;
    }

    public final boolean restartsRecorderOnRouteChange() {
        return restartsRecorder;
    }
}
