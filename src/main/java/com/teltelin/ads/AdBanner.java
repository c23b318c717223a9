package com.teltelin.ads;

import com.teltelin.logging.Logger;

/**
 * Stand-in for an advertisement banner of the ad service (not rebuilt): loading only records the request.
 */
public final class AdBanner {
	private final AdType type;

	AdBanner(AdType type) {
		this.type = type;
	}

	public AdType getType() {
		return type;
	}

	/** Asks the ad service for a banner; there is no ad service, so nothing will show. */
	public void load() {
		Logger.debug("AdBanner:load " + type + " (no ad service)");
	}
}
