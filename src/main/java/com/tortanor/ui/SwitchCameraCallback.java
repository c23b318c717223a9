/*
 * Once the switch action reports done, waits 500 ms on the application's handler and then
 * re-enables the video screen's switch-camera button.
 */
package com.tortanor.ui;

import android.os.Handler;

import com.teltelin.TeltelinApplication;
import com.teltelin.action.ActionDoneListener;
import com.teltelin.logging.Logger;

final class SwitchCameraCallback implements ActionDoneListener<Void > {
	
	final VideoCallScreenActivity activity;

	SwitchCameraCallback(final VideoCallScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onActionDone() {
		Handler handler = TeltelinApplication.getInstance().getHandler();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Logger.log("VideoCallScreenActivity:onActionDone enabling switch camera button");
				// The button may be gone by the time this runs, so the null check happens here and
				// not at posting time.
				if (activity.mSwitchCameraButton != null) {
					activity.mSwitchCameraButton.setEnabled(true);
				}
			}
		}, 500);
	}
}
