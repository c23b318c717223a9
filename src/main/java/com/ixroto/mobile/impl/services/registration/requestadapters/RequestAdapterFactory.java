package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.impl.utilities.Config;

public class RequestAdapterFactory {

	/**
	 * A null or "none" kandyVersion selects the gateway (SPiDR) URLs, any other value Kandy's.
	 */
	public static RequestAdapter createRequestAdapter() {
		if (Config.kandyVersion != null && !Config.kandyVersion.equals("none")) {
			return new KandyRequestAdapter();
		}
		return new SPiDRRequestAdapter();
	}
}
