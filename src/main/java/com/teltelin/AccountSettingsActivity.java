package com.teltelin;

import com.teltelin.logging.Logger;

/**
 * The account settings' wifi-only switch as the application core sets it (the settings screen is
 * com.tortanor.ui.MainSettingsActivity): scheduleWifiOnlyMode turns wifi-only on when the feature is on.
 */
public final class AccountSettingsActivity {

	private AccountSettingsActivity() {
	}

	/** Turns wifi-only on: the "featureEnable_wifiOnly" preference the settings screen shows, and the runtime flag. */
	public static void enableWifiOnlyProgrammaticaly() {
		TeltelinApplication.getInstance().getPreferences().edit().putBoolean("featureEnable_wifiOnly", true).commit();
		TeltelinApplication.wifiOnlyEnabled = true;
		Logger.info("AccountSettingsActivity:enableWifiOnlyProgrammaticaly wifi-only on");
	}
}
