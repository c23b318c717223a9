/*
 * Implements the device information interface using the platform build constants, the application
 * context and the current session's user. The native device id is looked up once, from stored
 * preferences, the telephony id, the Wi-Fi MAC address on older versions or a random UUID. It is
 * then stored, so later calls return the same value.
 */
package com.ixroto.kandy.port.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.port.files.KandyPreferencesManager;

import java.util.UUID;

/**
 * This class will provide device information's service.
 */
public class KandyDeviceInfo implements IKandyDeviceInfo {

    private static final String TAG = KandyDeviceInfo.class.getSimpleName();

    /**
     * A null or empty string counts as no id.
     */
    private boolean isValidDeviceID(String deviceId) {
    	return !TextUtils.isEmpty(deviceId);
    }

    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public String getDeviceModel() {
        // Returns the build's device code name; getDeviceName returns the model string.
        return Build.DEVICE;
    }

    @Override
    public String getDeviceName() {
        return Build.MODEL;
    }

    @Override
    public String getKandyDeviceId() {
        KandyLog.d(TAG, "getKandyDeviceId: ");
        // Depends on the core session already holding a user.
        return KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();
    }

    @Override
    public String getNativeDeviceId() {
        KandyLog.d(TAG, "getNativeDeviceId: ");
		// A stored id is returned first, so the fallbacks below run only until one value has been
		// saved.
		String deviceId = KandyPreferencesManager.getInstance()
				.getString("nativeDeviceId", null);

		if (isValidDeviceID(deviceId)) {
			KandyLog.d(TAG, "getNativeDeviceId:  loaded from local storage: " + deviceId);
			return deviceId;
		}
		
    	final Context context = Kandy.getApplicationContext();
    	
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// From API 29 only privileged apps may read it.
			KandyLog.w(TAG, "getNativeDeviceId:  " + e.getLocalizedMessage());
			deviceId = null;
		}

		if (isValidDeviceID(deviceId)) {
			KandyLog.d(TAG, "getNativeDeviceId:  use TelephonyManager as device Id: " + deviceId);
			KandyPreferencesManager.getInstance().putString("nativeDeviceId",
					deviceId);
			return deviceId;
		}

		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiMgrInfo = wifiMgr.getConnectionInfo();
		// The MAC address is read only below API 23; on newer versions the id is null here and the
		// code falls through to a random UUID.
		deviceId = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? wifiMgrInfo.getMacAddress() : null;
		
		if (isValidDeviceID(deviceId)) {
			KandyLog.d(TAG, "getNativeDeviceId:  use WifiManager MAC address as device Id: " + deviceId);
			KandyPreferencesManager.getInstance().putString("nativeDeviceId",
					deviceId);
			return deviceId;
		}

		// Reached only when no stored, telephony or Wi-Fi id is available; the UUID is stored so
		// the id stays the same across calls.
		deviceId = UUID.randomUUID().toString();

		KandyLog.d(TAG, "getNativeDeviceId: generate random UUID: " + deviceId);
		
		KandyPreferencesManager.getInstance().putString("nativeDeviceId",
				deviceId);

		return deviceId;
    }

    @Override
    public String getOS() {
        return "android";
    }

    @Override
    public int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

	@Override
	public String getPackageName() {
		final Context context = Kandy.getApplicationContext();
		return context.getPackageName();
	}
	
}
