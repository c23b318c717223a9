package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the subscription requests. The adapters give the URLs.
 * <p>
 * Subscribe is a POST, resubscribe a PUT to the subscription, both with the body
 * {"subscriptionRequest":{"expires":3600,"services":["call"],"notificationType":"WebSocket"}}.
 * The server answers {"subscriptionResponse":{"statusCode":0,"expires":3600,
 * "notificationChannel":"/.../CHANNELID","retryAfter":0}}. Unsubscribe is a DELETE of the
 * subscription; the subscription id is the last path segment of the notification channel.
 */
public abstract class RequestAdapter {

	protected abstract String getSubscriptionUrl();

	protected abstract String getSubscriptionUrl(String subscriptionId);

	protected JSONObject createSubscriptionBody(SubscriptionParametersInterface parameters) throws JSONException {
		JSONObject subscriptionRequest = new JSONObject();
		subscriptionRequest.put("expires", parameters.getExpireTime());
		subscriptionRequest.put("services", new JSONArray(parameters.getServices()));
		subscriptionRequest.put("notificationType", String.valueOf(parameters.getNotificationType()));
		return new JSONObject().put("subscriptionRequest", subscriptionRequest);
	}

	public void sendSubscriptionRequest(SubscriptionParametersInterface parameters, RestResponseHandler handler) {
		try {
			RestManager.getInstance().execute(
					RestRequestFactory.createRestPostRequest(createSubscriptionBody(parameters), getSubscriptionUrl()), handler);
		} catch (Exception e) {
			handler.onException(e);
		}
	}

	public void sendReSubscriptionRequest(SubscriptionParametersInterface parameters, RestResponseHandler handler) {
		try {
			RestManager.getInstance().execute(RestRequestFactory.createRestPutRequest(createSubscriptionBody(parameters),
					getSubscriptionUrl(Config.notificationChannelID)), handler);
		} catch (Exception e) {
			handler.onException(e);
		}
	}

	public void sendUnSubscriptionRequest(String subscriptionId, RestResponseHandler handler) {
		try {
			RestManager.getInstance().execute(RestRequestFactory.createRestDeleteRequest(getSubscriptionUrl(subscriptionId)),
					handler);
		} catch (Exception e) {
			handler.onException(e);
		}
	}
}
