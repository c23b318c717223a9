/*
 * Parses the subscription response once, in the constructor, and exposes its four fields through
 * getters.
 */
package com.ixroto.mobile.impl.services.registration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subscription response: {"subscriptionResponse":{"statusCode":0,"expires":3600,
 * "notificationChannel":"...","retryAfter":0}}. Only statusCode is required.
 */
public class SubscriptionWrapper {

	private int statusCode;
	private int expires;
	private String notificationChannel;
	private int retryAfter;

	public SubscriptionWrapper(String json) throws JSONException {
		// A null body is turned into a JSONException, so callers handle it like a malformed
		// response.
		if (json == null) {
			throw new JSONException("No subscription response");
		}
		JSONObject response = new JSONObject(json).getJSONObject("subscriptionResponse");
		statusCode = response.getInt("statusCode");
		// A missing optional field reads as 0, and a missing notificationChannel reads as null.
		expires = response.optInt("expires");
		notificationChannel = response.optString("notificationChannel", null);
		retryAfter = response.optInt("retryAfter");
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getExpires() {
		return expires;
	}

	public String getNotificationChannel() {
		return notificationChannel;
	}

	public int getRetryAfter() {
		return retryAfter;
	}
}
