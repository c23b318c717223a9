/*
 * Tags a dial pad button animation so its end listener knows which state to report.
 */
package com.tortanor.ui.dialer.animation;

public enum AnimationDirection {
	CENTER, BACK
}
