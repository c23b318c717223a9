package com.teltelin.chat;

import org.json.JSONObject;

/**
 * A location sent in a chat; path is the map image
 */
public final class LocationChatItem extends ChatItem {

	LocationChatItem(JSONObject json) {
		super(json);
	}

	public LocationChatItem(double latitude, double longitude) {
		super(put(put(create("location"), "latitude", latitude), "longitude", longitude));
	}

	public double getLatitude() {
		return json.optDouble("latitude", 0);
	}

	public double getLongitude() {
		return json.optDouble("longitude", 0);
	}
}
