/*
 * Read-only view of a notificationMessage JSON object that receivers query by key. existsData
 * treats a key holding JSON null as absent, so getData and getDataString return null for it.
 */
package com.ixroto.mobile.core.NotificationEngine;

import org.json.JSONObject;

/**
 * The payload of one notification message (the object under "notificationMessage"). Missing
 * keys read as null, or 0 for ints.
 */
public class NotificationData {

	private JSONObject data;

	public NotificationData(JSONObject data) {
		this.data = data;
	}

	public boolean existsData(String key) {
		return data.has(key) && !data.isNull(key);
	}

	public Object getData(String key) {
		return existsData(key) ? data.opt(key) : null;
	}

	public String getDataString(String key) {
		return existsData(key) ? data.optString(key) : null;
	}

	/**
	 * optInt gives 0 both for a missing key and for a value that is not a number.
	 */
	public int getDataInt(String key) {
		return data.optInt(key);
	}

	public String getSubDataString(String subDataKey, String key) {
		JSONObject subData = data.optJSONObject(subDataKey);
		if (subData == null || !subData.has(key) || subData.isNull(key)) {
			return null;
		}
		return subData.optString(key);
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
