package com.teltelin.ui;

import android.media.ToneGenerator;
import android.view.KeyEvent;

/**
 * The DTMF tone of a dial pad key (an Android key code)
 */
public class ToneCodes {

	protected ToneCodes() {
	}

	/** -1 for a key without a tone */
	public static int toToneCode(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return ToneGenerator.TONE_DTMF_0 + (keyCode - KeyEvent.KEYCODE_0);
		}
		if (keyCode == KeyEvent.KEYCODE_STAR) {
			return ToneGenerator.TONE_DTMF_S;
		}
		if (keyCode == KeyEvent.KEYCODE_POUND) {
			return ToneGenerator.TONE_DTMF_P;
		}
		return -1;
	}
}
