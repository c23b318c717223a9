/*
 * Forwards a click on the video-mode control to the call screen activity's onVideoModeClicked,
 * passing the clicked view along.
 */
package com.tortanor.ui;

import android.view.View;

final class CallScreenVideoModeClickListener implements View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenVideoModeClickListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
  @Override
  public final void onClick(View view)
  {
    activity.onVideoModeClicked(view);
  }	
}
