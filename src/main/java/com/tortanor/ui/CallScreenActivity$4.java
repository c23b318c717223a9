package com.tortanor.ui;

import android.view.View;

final class CallScreenActivity$4 implements View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenActivity$4(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Tapping the mute indicator only hides it; INVISIBLE keeps its layout space.
		activity.mMuteIndicator.setVisibility(View.INVISIBLE);
	}
}
