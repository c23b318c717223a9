/*
 * Forwards a click on the add-to-call view to the call screen activity's onAddToCallButtonClicked,
 * ignoring which view was clicked.
 */
package com.tortanor.ui;

import android.view.View;

final class CallScreenAddToCallClickListener implements View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenAddToCallClickListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
  @Override
  public final void onClick(View view)
  {
    activity.onAddToCallButtonClicked();
  }
}
