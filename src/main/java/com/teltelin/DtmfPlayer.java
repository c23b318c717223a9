package com.teltelin;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.teltelin.logging.Logger;

/**
 * Key tones of the dial pad: plays a ToneGenerator tone (ui.ToneCodes) on the DTMF stream, until
 * stopped or for a given time. Tones are skipped when the phone is silent or vibrating.
 */
public final class DtmfPlayer {
	private static final int TONE_VOLUME = 80;

	private final AudioManager audioManager;
	private ToneGenerator generator;

	public DtmfPlayer(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			generator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
		} catch (RuntimeException e) {
			Logger.warn("DtmfPlayer: no tone generator " + e);
		}
	}

	/** Plays the tone until the next play or release. */
	public void play(int toneCode) {
		play(toneCode, -1);
	}

	public void play(int toneCode, int durationMs) {
		if (generator == null || toneCode < 0 || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}
		generator.startTone(toneCode, durationMs);
	}

	public void release() {
		if (generator != null) {
			generator.release();
			generator = null;
		}
	}
}
