package com.teltelin.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.teltelin.ContactFactory;
import com.teltelin.TeltelinApplication;
import com.teltelin.chat.LocationChatItem;
import com.teltelin.chat.MessageAttachment;
import com.teltelin.contacts.Contact;
import com.teltelin.logging.Logger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The map screen's location: follows the device's position while shown and sends it to chat
 * contacts as a location message. In China the map is a static image of the Baidu map service
 * instead of the Google map.
 */
public final class MapViewHelper implements LocationListener {

	static final String LOCATION_MIME = "application/x-location";

	private final Activity activity;
	private final GoogleMap map;
	private final LocationManager locations;
	private Location current;

	public MapViewHelper(Activity activity, GoogleMap map) {
		this.activity = activity;
		this.map = map;
		this.locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		current = lastKnown();
	}

	public static boolean isBaiduMap() {
		return "CN".equals(Locale.getDefault().getCountry());
	}

	private Location lastKnown() {
		Location best = null;
		try {
			for (String provider : locations.getProviders(true)) {
				Location location = locations.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Logger.error("MapViewHelper: no location permission " + e);
		}
		return best;
	}

	/** Starts following the position */
	public void initMap() {
		if (map != null) {
			map.getUiSettings().setZoomControlsEnabled(true);
		}
		try {
			for (String provider : locations.getProviders(true)) {
				locations.requestLocationUpdates(provider, 5000, 10, this);
			}
		} catch (SecurityException e) {
			Logger.error("MapViewHelper: no location permission " + e);
		}
	}

	public void stop() {
		locations.removeUpdates(this);
	}

	/** The static map of the position (host: flag url_static_map), or null while it is unknown */
	public String getMapImageUrl() {
		if (current == null) {
			current = lastKnown();
		}
		if (current == null) {
			return null;
		}
		return mapImageUrl(current.getLatitude(), current.getLongitude());
	}

	/** The static map of a position (host: flag url_static_map) */
	public static String mapImageUrl(double latitude, double longitude) {
		String center = longitude + "," + latitude;
		return com.teltelin.config.FeatureFlags.getString("url_static_map") + "?width=640&height=480&zoom=15&center=" + center + "&markers=" + center;
	}

	/** Sends the position to each contact; false while the position is unknown */
	public boolean shareLocation(ArrayList<Contact> contacts) {
		if (current == null) {
			current = lastKnown();
		}
		if (current == null || contacts == null || contacts.isEmpty()) {
			return false;
		}
		String item = new LocationChatItem(current.getLatitude(), current.getLongitude()).toJson();
		for (Contact contact : contacts) {
			ArrayList<MessageAttachment> attachments = new ArrayList<MessageAttachment>();
			attachments.add(new MessageAttachment(item, LOCATION_MIME));
			TeltelinApplication.getInstance().getMessageManager().sendMessage(contact.userId.getServiceId(),
					ContactFactory.createContactWithName(contact.userId, contact.name), attachments, null);
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		current = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
