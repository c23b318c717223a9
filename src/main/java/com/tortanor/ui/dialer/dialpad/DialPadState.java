/*
 * The two states the dial pad toggle button alternates between, starting at EXPEND_DIAL_PAD.
 */
package com.tortanor.ui.dialer.dialpad;

public enum DialPadState {
	EXPEND_DIAL_PAD, HIDE_DIAL_PAD;
}
