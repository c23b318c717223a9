package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * Kandy gateway URLs: the token in the query, the subscription id as subscription_id.
 */
public class KandyRequestAdapter extends RequestAdapter {

	@Override
	protected String getSubscriptionUrl() {
		return Config.getUrlPrefix() + Config.restServerIp + "/" + Config.kandyVersion + "/users/gateway/subscription?key="
				+ Config.kandyToken;
	}

	@Override
	protected String getSubscriptionUrl(String subscriptionId) {
		return getSubscriptionUrl() + "&subscription_id=" + subscriptionId;
	}
}
