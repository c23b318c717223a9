/*
 * Wraps the dial pad toggle image button and drives a two-state cycle. startAnimation plays a
 * shrink or grow animation chosen by the current state. The attached end listener then notifies
 * the host and calls toggleState, which swaps the icon and flips the state. The state changes only
 * when an animation finishes, so calling startAnimation twice before then replays the same
 * animation.
 */
package com.tortanor.ui.dialer.dialpad;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.teltelin.DrawableRes;
import com.tortanor.ui.dialer.animation.AnimationDirection;
import com.tortanor.ui.dialer.animation.DialPadAnimationListener;

public final class DialPadButton {

	private ImageButton button;
	private DialPadState state;
	private ScaleAnimation showAnimation;
	private ScaleAnimation hideAnimation;
	private DialPadListener listener;

	public final DialPadListener getListener() {
		return this.listener;
	}

	public DialPadButton(View button, Context context) {
		// The context must implement DialPadListener and the view must be an ImageButton,
		// otherwise these casts throw ClassCastException.
		this.listener = (DialPadListener)context;
		this.button = (ImageButton)button;
		this.state = DialPadState.EXPEND_DIAL_PAD;

		// Grows from nothing to full size around the centre, and the overshoot interpolator
		// briefly scales past full size before settling.
		this.showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
												Animation.RELATIVE_TO_SELF, 0.5f,
												Animation.RELATIVE_TO_SELF, 0.5f
											   );
		this.showAnimation.setDuration(200);
		this.showAnimation.setZAdjustment(Animation.ZORDER_TOP);
		this.showAnimation.setInterpolator(new OvershootInterpolator());
		this.showAnimation.setFillAfter(false);

		// Shrinks to nothing around the centre, with the same 200 ms duration and interpolator as
		// the grow animation.
		this.hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
												Animation.RELATIVE_TO_SELF, 0.5f,
												Animation.RELATIVE_TO_SELF, 0.5f
											   );
		this.hideAnimation.setDuration(200);
		this.hideAnimation.setZAdjustment(Animation.ZORDER_TOP);
		this.hideAnimation.setInterpolator(new OvershootInterpolator());
		this.hideAnimation.setFillAfter(false);
	}

	public final void setClickListener(View.OnClickListener listener) {
		this.button.setOnClickListener(listener);
	}

	/**
	 * After construction, this is the only method that changes the state, and it runs from the
	 * animation end listener.
	 */
	public final void toggleState() {
		switch (this.state) {
			case EXPEND_DIAL_PAD:
				this.button.setImageResource(DrawableRes.ic_dialpad_hide);
				this.state = DialPadState.HIDE_DIAL_PAD;
				break;
			case HIDE_DIAL_PAD:
				this.button.setImageResource(DrawableRes.ic_dialpad_expand);
				this.state = DialPadState.EXPEND_DIAL_PAD;
				break;
			default:
				break;
		}
	}

	public final void startAnimation(Context context) {
		switch (this.state) {
			case EXPEND_DIAL_PAD:
				// When expanded, the button shrinks away, and the new listener replaces any
				// earlier one on the shared animation. It later reports EXPEND_DIAL_PAD and
				// switches to the hide icon.
				this.hideAnimation.setAnimationListener(new DialPadAnimationListener(this, context, AnimationDirection.CENTER));
				this.button.startAnimation(this.hideAnimation);
				break;
			case HIDE_DIAL_PAD:
				this.showAnimation.setAnimationListener(new DialPadAnimationListener(this, context, AnimationDirection.BACK));
				this.button.startAnimation(this.showAnimation);
				break;
			default:
				break;
		}
	}

	public final View getButton() {
		return this.button;
	}
}
