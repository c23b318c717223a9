package com.tortanor.ui;

import android.view.View;

final class CallScreenActivity$6 implements View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenActivity$6(CallScreenActivity activity) {
		this.activity = activity;
	}
	
  @Override
  public final void onClick(View view)
  {
    // Add-to-call button click; all the work is done in the activity.
    activity.onAddToCallButtonClicked();
  }
}
