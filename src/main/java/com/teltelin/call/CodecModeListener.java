package com.teltelin.call;

import com.teltelin.AudioMode;

/**
 * Told when a call's audio codec mode changes.
 */
public interface CodecModeListener {
    void onCodecModeChanged(AudioMode mode);
}
