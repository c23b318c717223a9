/*
 * Callback that the dial pad button's host context must implement to learn when a toggle animation
 * has finished.
 */
package com.tortanor.ui.dialer.dialpad;

public interface DialPadListener {

	public void onActionButtonAnimationFinished(DialPadState state);
}
