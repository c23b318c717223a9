package com.teltelin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.message.UserLocationMessage;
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
