/*
 * Hides the mute indicator when it is clicked, using INVISIBLE so the view keeps its place in the
 * layout.
 */
package com.tortanor.ui;

import android.view.View;

final class CallScreenMuteIndicatorClickListener implements View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenMuteIndicatorClickListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		activity.mMuteIndicator.setVisibility(View.INVISIBLE);
	}
}
