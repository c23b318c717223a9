package com.tortanor.ui.dialer.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener bound to the view it animates and its context; subclasses act on the
 * callbacks they need.
 */
public abstract class ViewAnimationListener implements Animation.AnimationListener {
	protected final View view;
	protected final Context context;

	public ViewAnimationListener(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
