/*
 * Forwards a click on the keypad view to the call screen activity's onKeyPadButtonClicked,
 * ignoring which view was clicked.
 */
package com.tortanor.ui;

import android.view.View;

final class CallScreenKeypadClickListener implements android.view.View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenKeypadClickListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		activity.onKeyPadButtonClicked();
	}
}
