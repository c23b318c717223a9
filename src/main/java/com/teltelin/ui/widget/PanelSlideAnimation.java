/*
 * Animates a panel's layout height between zero and its full measured height. The constructor
 * picks the direction from the panel's visibility and height, measures it against the parent's
 * width and, when opening, shows it at zero height. Each frame sets the height, and the end
 * listener restores wrap-content and leaves the panel visible or gone.
 */
package com.teltelin.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a panel open when it is hidden and closed when it shows, over duration milliseconds
 * (0 jumps to the end)
 */
public class PanelSlideAnimation extends Animation {

	private final View panel;
	private final boolean opening;
	private final int fullHeight;

	public PanelSlideAnimation(View panel, int duration) {
		this.panel = panel;
		// A visible panel with zero height counts as closed, so it opens.
		opening = panel.getVisibility() != View.VISIBLE || panel.getHeight() == 0;
		// Width capped at the parent's, height unbounded, so the measured height is the panel's
		// full content height.
		panel.measure(View.MeasureSpec.makeMeasureSpec(((View) panel.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		fullHeight = panel.getMeasuredHeight();
		setDuration(duration);
		if (opening) {
			panel.getLayoutParams().height = 0;
			panel.setVisibility(View.VISIBLE);
		}
		setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Wrap-content again, so the panel follows later changes in its content.
				PanelSlideAnimation.this.panel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				PanelSlideAnimation.this.panel.setVisibility(opening ? View.VISIBLE : View.GONE);
				PanelSlideAnimation.this.panel.requestLayout();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float shown = opening ? interpolatedTime : 1f - interpolatedTime;
		// E.g. fullHeight 200 while closing at interpolatedTime 0.25 gives a height of 150.
		panel.getLayoutParams().height = (int) (fullHeight * shown);
		panel.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
