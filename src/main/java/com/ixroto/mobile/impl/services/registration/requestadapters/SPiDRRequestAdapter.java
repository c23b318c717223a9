/*
 * Joins Config's URL prefix, base URL, a REST base chosen by login type, the user name and the
 * subscription suffix into the collection URL; the per-subscription URL adds one more path segment
 * to it.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;

/**
 * Gateway URLs: BASE/rest/version/1/user/{user}/subscription[/{id}] (anonymous/ for anonymous
 * login).
 */
public class SPiDRRequestAdapter extends RequestAdapter {

	@Override
	protected String getSubscriptionUrl() {
		// Only the ANONYMOUS login type takes the anonymous base; every other type takes the
		// regular one.
		String base = Constants.LoginType.ANONYMOUS == Config.loginType ? ImplementationConstants.REST_SERVICE_BASE_ANONYMOUS
				: ImplementationConstants.REST_SERVICE_BASE;
		return Config.getUrlPrefix() + Config.getBaseUrl() + base + Config.userName + ImplementationConstants.UrlSuffix.SUBSCRIPTION;
	}

	@Override
	protected String getSubscriptionUrl(String subscriptionId) {
		// For example, id "42" gives the collection URL followed by "/42".
		return getSubscriptionUrl() + "/" + subscriptionId;
	}
}
