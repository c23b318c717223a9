package com.teltelin;

/**
 * Told by AudioCall when its audio codec mode changes.
 */
public interface CodecModeListener {
	void onCodecModeChanged(AudioMode mode);
}
