package com.teltelin;

import android.content.SharedPreferences;

/**
 * The device's hardware id, kept in the application preferences under "device_id".
 */
public final class DeviceIdStore {

	private DeviceIdStore() {
	}

	public static void setDeviceId(String deviceId) {
		SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
		editor.putString("device_id", deviceId);
		editor.commit();
	}

	public static String getDeviceId() {
		return TeltelinApplication.getInstance().getPreferences().getString("device_id", null);
	}
}
