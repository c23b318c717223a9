/*
 * Ends a dial pad button animation by reporting a state to the button's host listener and then
 * flipping the button's own state and icon.
 */
package com.tortanor.ui.dialer.animation;

import android.content.Context;
import android.view.animation.Animation;

import com.tortanor.ui.dialer.dialpad.DialPadButton;
import com.tortanor.ui.dialer.dialpad.DialPadState;

public final class DialPadAnimationListener
		extends ViewAnimationListener {

	private DialPadButton dialPadButton;
	private AnimationDirection mode;

	public DialPadAnimationListener(DialPadButton dialPadButton, Context context, AnimationDirection mode) {
		super(dialPadButton.getButton(), context);

		this.dialPadButton = dialPadButton;
		this.mode = mode;
	}

	/**
	 * CENTER is reported as EXPEND_DIAL_PAD and BACK as HIDE_DIAL_PAD, and the host is told before
	 * toggleState swaps the icon.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		this.dialPadButton.getListener().onActionButtonAnimationFinished(mode == AnimationDirection.CENTER ? DialPadState.EXPEND_DIAL_PAD : DialPadState.HIDE_DIAL_PAD);
		this.dialPadButton.toggleState();
	}
}
