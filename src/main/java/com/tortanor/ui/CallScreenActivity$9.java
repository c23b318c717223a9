package com.tortanor.ui;

import android.view.View;

final class CallScreenActivity$9 implements android.view.View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenActivity$9(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Keypad button click; all the work is done in the activity.
		activity.onKeyPadButtonClicked();
	}
}
