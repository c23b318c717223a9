/*
 * Static debug helpers: dial codes that open hidden screens, and a switch for log settings shown
 * in a toast. start and release do nothing.
 */
package com.teltelin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.teltelin.logging.Logger;
import com.ixroto.kandy.api.utils.KandyLog;
import com.tortanor.ui.ConfigurationSettingsActivity;
import com.tortanor.ui.InfoActivity;

public final class DebugSettings implements ContactsApi {
	public static boolean debugLogEnabled = false;
	public static int retryCount = 0;
	public static int attemptCount = 0;
	public static int failureCount = 0;
	public static String operatorName = "Unknown";
	/**
	 * Matches by prefix, so anything after a code is ignored. Returns true when a screen was
	 * opened and false to leave the code to the caller; needs a UI activity.
	 */
	public static boolean handleDialCode( String code) {
		if (code.startsWith("*48268486#")) {
			TeltelinApplication.getInstance().getUiActivity().startActivity(new Intent(TeltelinApplication.getInstance().getAppContext(), InfoActivity.class));
			return true;
		} 
		if (code.startsWith("*48268487#")) {
			TeltelinApplication.getInstance().getUiActivity().startActivity(new Intent(TeltelinApplication.getInstance().getAppContext(), ConfigurationSettingsActivity.class));
			return true;
		} 
		
		return false;
	}
	
	public static void applyLogSettings( SharedPreferences preferences,  boolean isLogEnabled,  boolean isLogDuringCallsEnabled) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ACTIVATE_LOG_KEY", isLogEnabled);
		editor.putBoolean("featureEnable_log_during_calls", isLogDuringCallsEnabled);
		// commit writes synchronously, so Logger.reloadSettings reads the new values.
		editor.commit();
		Logger.reloadSettings();

		String toastMessage = "Log ";
		if (isLogEnabled) {
			toastMessage += " enabled ";
			// The library log level is set to 5 when logging is on and 1 when it is off.
			KandyLog.setLogLevel(5);
		} else {
			toastMessage += " disabled ";
			KandyLog.setLogLevel(1);
		}

		
		// The toast reports the new state and whether logging also runs during calls.
		if (isLogDuringCallsEnabled == true)
			toastMessage += " (Also during calls) ";
		
		Toast.makeText(TeltelinApplication.getInstance().getUiActivity(), toastMessage, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public final void release() {
		
	}
	
	@Override
	public final void start() {
		
	}
}
