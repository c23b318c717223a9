package com.tortanor.ui;

import android.view.View;

/**
 * Click handler that closes the owning call-processing activity.
 */
final class CallProcessingViews$1 implements View.OnClickListener {
	
	final CallProcessingViews views;

	CallProcessingViews$1(final CallProcessingViews views) {
		this.views = views;
	}

	@Override
	public final void onClick(final View view) {
		views.activity.finish();
	}
}
