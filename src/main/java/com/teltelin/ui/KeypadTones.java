package com.teltelin.ui;

/**
 * The dial pad tones (ToneCodes) under the call keypad's name
 */
public final class KeypadTones extends ToneCodes {

	private KeypadTones() {
	}

	public static int getTone(int keyCode) {
		return toToneCode(keyCode);
	}
}
