/*
 * Relays the call library's incoming-video start and stop events to the call screen activity,
 * logging each first; the handle methods run on whatever thread delivers the event, since nothing
 * here switches threads.
 */
package com.tortanor.ui;

import com.teltelin.call.IncomingVideoListener;
import com.teltelin.logging.Logger;

final class CallScreenIncomingVideoListener implements IncomingVideoListener {
	final CallScreenActivity activity;
	
	CallScreenIncomingVideoListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	 @Override
	 public final void onIncomingVideoStopped()
	  {
		 	Logger.instance.info("CallScreenActivity:onIncomingVideoStopped");
		 	activity.handleIncomingVideoStopped();
	  }
	 
	  @Override
	  public final void onIncomingVideoStarted()
	  {
		  
		    Logger.instance.info("CallScreenActivity:onIncomingVideoStarted");
		    activity.handleIncomingVideoStarted();
	  }
}
