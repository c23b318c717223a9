package com.teltelin.audio;

import com.teltelin.AudioMode;
import com.teltelin.UserId;
import com.teltelin.call.AudioCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio codec modes this client offers, best first, and the choice among a peer's offer. The
 * codecs themselves belong to the native voice engine, which can't be had.
 */
public final class AudioCodecSelector {
    private static final List<AudioMode> SUPPORTED = Arrays.asList(AudioMode.MODE_SPEEX_15, AudioMode.MODE_SPEEX_8,
            AudioMode.MODE_AMR_12_2, AudioMode.MODE_AMR_4_75);

    /** The mode a call starts with until the peer's answer sets one. */
    public static final AudioMode defaultMode = AudioMode.MODE_SPEEX_15;

    private AudioCall call;

    public final void setCall(AudioCall call) {
        this.call = call;
    }

    public final AudioCall getCall() {
        return call;
    }

    /** The modes offered when dialing, best first. */
    public static ArrayList<AudioMode> getCodecModes(UserId userId) {
        return new ArrayList<AudioMode>(SUPPORTED);
    }

    /**
     * The best supported mode among those offered; with none supported, the first offered one, or
     * the default with an empty offer.
     */
    public static AudioMode selectCodecMode(List<AudioMode> offered) {
        for (AudioMode mode : SUPPORTED) {
            if (offered.contains(mode)) {
                return mode;
            }
        }
        return offered.isEmpty() ? defaultMode : offered.get(0);
    }
}
