/*
 * Click listener for the call-processing screen: any click finishes the activity held by the given
 * CallProcessingViews.
 */
package com.tortanor.ui;

import android.view.View;

final class CallProcessingButtonListener implements View.OnClickListener {
	
	final CallProcessingViews views;

	CallProcessingButtonListener(final CallProcessingViews views) {
		this.views = views;
	}

	@Override
	public final void onClick(final View view) {
		views.activity.finish();
	}
}
