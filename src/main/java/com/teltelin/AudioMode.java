/*
 * Audio codec modes, each tied to an integer code. fromValue scans every constant for a matching
 * code and returns INVALID_AUDIO when none matches, for example for 4 through 15, which fall in
 * the gap between the AMR codes and the codes from 16 up.
 */
package com.teltelin;

public enum AudioMode {
    INVALID_AUDIO(0),
    MODE_AMR_4_75(1),
    MODE_AMR_5_15(2),
    MODE_AMR_12_2(3),
    MODE_GSM_6_10(16),
    MODE_G_729(17),
    MODE_ILBC(18),
    MODE_SPEEX_8(19),
    MODE_SPEEX_15(20);

    private final int value;

    public static AudioMode fromValue(int mode) {
        AudioMode[] audioMOdes = values();
        int odeCount = audioMOdes.length;

        for(int currMode = 0; currMode < odeCount; ++currMode) {
            AudioMode audioMode = audioMOdes[currMode];
            if(audioMode.value == mode) {
                return audioMode;
            }
        }

        return INVALID_AUDIO;
    }

    public final int getValue() {
        return this.value;
    }

    private AudioMode(int value) {
        this.value = value;
    }
}
