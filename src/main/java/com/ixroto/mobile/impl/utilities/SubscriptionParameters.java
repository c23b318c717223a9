/*
 * Carries the settings of a subscription request, with a default for each field until a setter
 * replaces it; setServices turns the enum array into the list of service names that getServices
 * hands back.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription parameters: expiry in seconds (default 3600), notification type (default
 * WebSocket) and the subscribed services.
 */
public class SubscriptionParameters implements SubscriptionParametersInterface {

	private int expireTime = 3600;
	private Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;
	private List<String> services = new ArrayList<String>();

	@Override
	public int getExpireTime() {
		return expireTime;
	}

	@Override
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	@Override
	public Constants.NotificationType getNotificationType() {
		return notificationType;
	}

	@Override
	public void setNotificationType(Constants.NotificationType notificationType) {
		this.notificationType = notificationType;
	}

	@Override
	public List<String> getServices() {
		// Returns the field itself, so changes made by the caller show in these parameters.
		return services;
	}

	@Override
	public void setServices(Constants.SubscribeServices[] services) {
		// Each call starts a fresh list, so services set earlier are dropped; a null array leaves
		// the list empty.
		this.services = new ArrayList<String>();
		if (services != null) {
			for (Constants.SubscribeServices service : services) {
				// Each entry becomes its toString text in array order, duplicates kept; a null
				// entry stays a null element.
				this.services.add(service == null ? null : service.toString());
			}
		}
	}
}
