package com.teltelin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.message.UserLocationMessage;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import java.io.IOException;

/**
 * Sends the device's last known location to the server ('#y') when asked.
 */
public final class LocationTracker {

	private LocationManager locationManager;
	private Location lastLocation;

	public void init(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Reads the newest location the device's providers know; keeps the previous one when there is none. */
	public void updateLocation() {
		if (locationManager == null) {
			return;
		}
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					lastLocation = location;
				}
			}
		} catch (SecurityException e) {
			Logger.warn("LocationTracker:updateLocation no location permission");
		}
	}

	public void sendLocationUpdate() {
		updateLocation();
		sendLocationToServer();
	}

	/** Some location provider is switched on. */
	public boolean isProviderEnabled() {
		return locationManager != null && !locationManager.getProviders(true).isEmpty();
	}

	/** The country of the last location (the device's geocoder), null when unknown. */
	public String getCountryName() {
		if (lastLocation == null || !android.location.Geocoder.isPresent()) {
			return null;
		}
		try {
			java.util.List<android.location.Address> found = new android.location.Geocoder(TeltelinApplication.getInstance().getAppContext())
					.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getCountryName();
		} catch (IOException e) {
			Logger.warn("LocationTracker:getCountryName " + e);
			return null;
		}
	}

	/** The country of the mobile network (else of the SIM), else of the device's locale. */
	public String getFallbackCountryName() {
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) TeltelinApplication.getInstance().getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm != null ? tm.getNetworkCountryIso() : null;
		if ((iso == null || iso.length() == 0) && tm != null) {
			iso = tm.getSimCountryIso();
		}
		return iso == null || iso.length() == 0 ? java.util.Locale.getDefault().getDisplayCountry()
				: new java.util.Locale("", iso.toUpperCase(java.util.Locale.US)).getDisplayCountry();
	}

	/** Wifi-only comes back by itself after a while (flag wifiOnly_disable_3G_periodically_interval_minutes above 0). */
	public boolean isPeriodicDisableEnabled() {
		return FeatureFlags.getInt("wifiOnly_disable_3G_periodically_interval_minutes") > 0;
	}

	/** After delayMs the "featureEnable_wifiOnly" preference is set again, so mobile data is off again. */
	public void schedulePeriodicDisable(long delayMs) {
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				TeltelinApplication.getInstance().getPreferences().edit().putBoolean("featureEnable_wifiOnly", true).commit();
				Logger.info("LocationTracker: wifi-only back on");
			}
		}, delayMs);
	}

	/** Sends the last location, if there is one and a connection. */
	public void sendLocationToServer() {
		ConnectionManager cm = TeltelinApplication.getInstance().getConnectionManager();
		String username = TeltelinApplication.getInstance().getUsername();
		if (lastLocation == null || cm == null || username == null || username.length() == 0) {
			Logger.debug("LocationTracker:sendLocationToServer nothing to send");
			return;
		}
		UserLocationMessage message = new UserLocationMessage((float) lastLocation.getLatitude(), (float) lastLocation.getLongitude(),
				(int) (lastLocation.getTime() / 1000), new UserIdentity(new UserId(username, TServiceId.EOFServiceId)), username,
				(int) lastLocation.getAccuracy(), "");
		try {
			cm.getMessageSender().send(new OutgoingMessage(message));
		} catch (IOException e) {
			Logger.error("LocationTracker:sendLocationToServer failed", e);
		}
	}
}
