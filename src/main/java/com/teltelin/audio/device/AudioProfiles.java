package com.teltelin.audio.device;

import android.media.AudioManager;

import com.teltelin.DeviceDetector;

/**
 * The audio profile of this device. The laptops without earpiece (the ones locked to
 * landscape, ids 8 and 20) force the speaker; every other device uses the communication mode for
 * both routes on the voice-call stream.
 */
public final class AudioProfiles {
    private static AudioProfile current;

    private AudioProfiles() {
    }

    public static synchronized AudioProfile getCurrent() {
        if (current == null) {
            int deviceId = DeviceDetector.getDeviceId();
            boolean speakerOnly = deviceId == 8 || deviceId == 20;
            current = new AudioProfile(AudioManager.MODE_IN_COMMUNICATION, AudioManager.MODE_IN_COMMUNICATION,
                    AudioManager.STREAM_VOICE_CALL, speakerOnly, true, false);
        }
        return current;
    }
}
