package com.ixroto.mobile.api.utilities;

import java.util.List;

/**
 * Parameters of the subscription (registration) request.
 */
public interface SubscriptionParametersInterface {

	public int getExpireTime();

	public void setExpireTime(int expireTime);

	public Constants.NotificationType getNotificationType();

	public void setNotificationType(Constants.NotificationType notificationType);

	/**
	 * @return the request values of the services, e.g. "call".
	 */
	public List<String> getServices();

	public void setServices(Constants.SubscribeServices[] services);
}
