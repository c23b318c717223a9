/*
 * Starts registration: unless the network check shows its own dialog and stops the flow, it shows
 * progress dialog 3003 and runs a RegistrationTask, which reads the callback stored here when the
 * response arrives.
 */
package com.teltelin.registration;

import android.app.Activity;
import android.content.Context;

import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;

public final class RegistrationSender {
	
	RegistrationCallback callback; 

	public final void sendRegistration(Context context, RegistrationCallback callback) {
		// This is stored before anything else because RegistrationTask reads sender.callback in
		// onPostExecute.
		this.callback = callback;
		
		// A NullPointerException during the network check is only logged, and registration goes on
		// as if the network were available.
		try{
			if(((BaseTeltelinActivity)context).showNoNetwrokDialogIfNeeded("featureEnable_wifiOnlyOnRegistration")){
				return;
			}
		}
		catch(NullPointerException e){
			Logger.instance.info("sendRegistrationRequest failed to check internent state");
		}
		
		if(context instanceof Activity) {
			((Activity)context).showDialog(3003);
		}
		
		new RegistrationTask(this).execute(new String[0]);
	}
	
}
